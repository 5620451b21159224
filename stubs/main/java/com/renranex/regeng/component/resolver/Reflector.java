// Stand-in for the RePlugin host framework's reflection helper (com.renranex.regeng, a fork of
// Qihoo360 RePlugin), which cannot be had here: finds a method on an object's class or its
// superclasses, hidden ones included, and calls it.
package com.renranex.regeng.component.resolver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflector {

    private final Object target;
    private Method method;

    private Reflector(Object target) {
        this.target = target;
    }

    public static Reflector with(Object target) {
        return new Reflector(target);
    }

    public Reflector method(String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return this;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }

    /** Calls the method found last; an exception it throws comes out as InvocationTargetException. */
    public Object call(Object... args) throws IllegalAccessException, InvocationTargetException {
        if (method == null) {
            throw new IllegalStateException("no method chosen");
        }
        return method.invoke(target, args);
    }
}
