/*
 * A plugin that looks up one of its modules by the module's interface class.
 */
package com.renranex.i;

public interface IPlugin {
    IModule query(Class<? extends IModule> moduleClass);
}
