/*
 * A generic module call that takes any number of arguments and returns one Object.
 */
package com.renranex.i;

public interface IModule {
    Object invoke(Object... args);
}
