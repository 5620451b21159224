/*
 * Declares an empty public class with no fields or methods.
 */
package com.sybedor.game.shanyan;

public class ConfigUtils {

}
