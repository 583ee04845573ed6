/*
 * Fluent reflection helper: on wraps an object, field finds a declared field by walking from the
 * runtime class up the superclass chain and makes it accessible, and get reads that field from the
 * wrapped object. field must run before get, and each field call replaces the remembered field.
 */
package com.r2.diablo.arch.mpass.base.utils;

import java.lang.reflect.Field;

/**
 * Reads a field of an object by name, looked up in its class and the superclasses.
 */
public class Reflector {
    private final Object target;
    private Field field;

    private Reflector(Object target) {
        this.target = target;
    }

    public static Reflector on(Object target) {
        return new Reflector(target);
    }

    public Reflector field(String name) {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return this;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain, up to Object, declares the name.
        throw new IllegalArgumentException("no field " + name + " in " + target.getClass());
    }

    public Object get() {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
