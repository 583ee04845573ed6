/*
 * Wraps Java reflection to build objects, call methods and read or write fields by name, reaching
 * non-public members where getDeclared lookups and setAccessible are used. Every public method
 * catches failures, logs them through L and returns null or false. A null result can therefore
 * mean a missing member, a failed call or a real null value. Argument types are either passed in
 * or derived from the arguments. The create overloads and the String-based invokeStatic unbox
 * wrapper classes through rawType, while invoke and the Class-based invokeStatic use the runtime
 * classes as they are.
 */
package com.r2.diablo.arch.library.base.util;

import com.r2.diablo.arch.library.base.log.L;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {

    /**
     * Derives parameter types from the arguments, so every argument must be non-null: a null
     * element throws from resolveArgsTypes before the catch in the overload below. Wrapper types
     * become primitives, so create(Foo.class, 3) looks for a Foo(int) constructor, not
     * Foo(Integer).
     */
    public static <T> T create(Class<T> clazz, Object... args) {
        return create(clazz, resolveArgsTypes(args), args);
    }

    /**
     * Returns null when there are no arguments, which getDeclaredConstructor and getMethod treat
     * as an empty parameter list.
     */
    private static Class<?>[] resolveArgsTypes(Object... args) {
        Class<?>[] argTypes = null;
        if (args != null && args.length > 0) {
            argTypes = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                argTypes[i] = rawType(args[i].getClass());
            }
        }
        return argTypes;
    }

    /**
     * Finds a declared constructor of any visibility whose parameters match argsType exactly, and
     * forces it accessible. Any failure, including an exception thrown by the constructor, is
     * logged and gives null.
     */
    public static <T> T create(Class<T> clazz, Class<?>[] argsType, Object... args) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor(argsType);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Throwable e) {
            L.d(e);
        }
        return null;
    }

    /**
     * Derives types the same way as create: arguments must be non-null, and wrapper values match
     * primitive parameters.
     */
    public static Object invokeStatic(String className, String methodName, Object... argv) {
        return invokeStatic(className, methodName, resolveArgsTypes(argv), argv);
    }

    /**
     * Loads the class by name and calls a public static method, inherited ones included. A failed
     * load, a missing method or an exception from the call each give null.
     */
    public static Object invokeStatic(String className, String methodName, Class<?>[] argTypes,
                                      Object... args) {
        try {
            Class<?> clazz = Class.forName(className);
            return clazz.getMethod(methodName, argTypes).invoke(null, args);
        } catch (Throwable e) {
            L.d(e);
        }
        return null;
    }

    /**
     * getDeclaredMethod finds methods of any visibility, but only those declared on clazz itself,
     * so an inherited method gives null.
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            Method method = clazz.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            L.d(e);
        }
        return null;
    }

    public static Method getMethod(String className, String name, Class<?>... parameterTypes) {
        try {
            Class<?> clazz = Class.forName(className);
            return getMethod(clazz, name, parameterTypes);
        } catch (Throwable e) {
            L.d(e);
        }
        return null;
    }

    /**
     * The cast to T is unchecked, so a wrong type surfaces as a ClassCastException at the caller's
     * assignment, not inside this try. Pass null as object for a static field.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(Object object, Field field) {
        if (field != null) {
            try {
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (Throwable e) {
                L.d(e);
            }
        }
        return null;
    }

    /**
     * Returns true only when the write succeeded; a null field or a value of the wrong type gives
     * false.
     */
    public static boolean setField(Object object, Field field, Object value) {
        boolean flag = false;
        try {
            field.setAccessible(true);
            field.set(object, value);
            flag = true;
        } catch (Throwable e) {
            L.d(e);
        }
        return flag;
    }

    /**
     * Walks up from clazz through its superclasses, stopping before Object, and returns the first
     * field with that name, already made accessible. Only the last failed lookup is logged, and a
     * null clazz also gives null.
     */
    public static Field getField(Class<?> clazz, String fieldName) {
        Field field = null;
        try {
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
        } catch (Throwable e) {
            if (clazz != null) {
                Class<?> superClass = clazz.getSuperclass();
                if (superClass != null && superClass != Object.class) {
                    return getField(superClass, fieldName);
                }
            }
            L.d(e);
            return null;
        }
        return field;
    }

    /**
     * Tries each name in order against the object's class hierarchy, and the first match wins. A
     * null object is caught and gives null.
     */
    public static Field getField(Object object, String... fieldNameList) {
        try {
            Class<?> clazz = object.getClass();
            Field field;
            for (String fieldName : fieldNameList) {
                field = getField(clazz, fieldName);
                if (field != null) {
                    return field;
                }
            }
        } catch (Throwable e) {
            L.d(e);
        }
        return null;
    }

    /**
     * params alternate field name and value, e.g. (obj, "a", 1, "b", 2). The parity check is only
     * logged, so with an odd count the complete pairs are set before the trailing name fails.
     * Unknown names are skipped, and a failing set stops the remaining pairs.
     */
    public static void setFieldValue(Object object, Object... params) {
        L.d(params.length % 2 == 0);
        try {
            Class<?> cls = object.getClass();
            for (int i = 0; i < params.length; i += 2) {
                Field field = getField(cls, (String) params[i]);
                if (field != null) {
                    // getField has already made the field accessible, so private fields can be
                    // written here.
                    field.set(object, params[i + 1]);
                }
            }
        } catch (Throwable e) {
            L.d(e);
        }
    }

    /**
     * Returns the value of the first listed name that exists in the object's class hierarchy. Once
     * a name is found, later names are never read, even if the found value is null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(Object object, String... fieldList) {
        try {
            Class<?> clazz = object.getClass();
            Field field;
            for (String fieldName : fieldList) {
                field = getField(clazz, fieldName);
                if (field != null) {
                    return (T) field.get(object);
                }
            }
        } catch (Throwable e) {
            L.d(e);
        }
        return null;
    }

    /**
     * Maps the eight wrapper classes to their primitive types and leaves any other class
     * unchanged, e.g. Integer.class becomes int.class.
     */
    public static Class<?> rawType(Class<?> type) {
        if (type.equals(Boolean.class)) {
            return boolean.class;
        } else if (type.equals(Integer.class)) {
            return int.class;
        } else if (type.equals(Float.class)) {
            return float.class;
        } else if (type.equals(Double.class)) {
            return double.class;
        } else if (type.equals(Short.class)) {
            return short.class;
        } else if (type.equals(Long.class)) {
            return long.class;
        } else if (type.equals(Byte.class)) {
            return byte.class;
        } else if (type.equals(Character.class)) {
            return char.class;
        } else {
            return type;
        }
    }

    /**
     * Uses each argument's exact runtime class without rawType, so a method taking int or a
     * supertype such as Object is not matched, and getMethod finds public methods only. A null
     * argument makes the lookup fail and return null, and an exception thrown by the called method
     * is logged as its cause.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeStatic(Class clazz, String methodName, Object... args) {
        try {
            Class<?>[] parameterTypes = new Class[args.length];
            int i = 0;
            for (Object arg : args) {
                parameterTypes[i++] = arg.getClass();
            }
            return (T) (clazz.getMethod(methodName, parameterTypes).invoke(null, args));
        } catch (NoSuchMethodException ex) {
            L.w(ex);
        } catch (InvocationTargetException ex) {
            L.w(ex.getCause());
        } catch (IllegalAccessException ex) {
            L.w(ex);
        } catch (Throwable e) {
            L.e(e);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T invoke(Object receiver, String methodName, Object... args) {
        try {
            Class<?>[] parameterTypes = new Class[args.length];
            int i = 0;
            for (Object arg : args) {
                parameterTypes[i++] = arg.getClass();
            }
            return (T) (receiver.getClass().getMethod(methodName, parameterTypes)
                    .invoke(receiver, args));
        } catch (NoSuchMethodException ex) {
            L.w(ex);
        } catch (InvocationTargetException ex) {
            L.w(ex.getCause());
        } catch (IllegalAccessException ex) {
            L.w(ex);
        } catch (Throwable e) {
            L.e(e);
        }
        return null;
    }

    /**
     * Explicit argTypes can match primitive, supertype or interface parameters and accept null
     * arguments, which the overload that derives types cannot do.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invoke(Object receiver, String methodName, Class<?>[] argTypes,
                               Object... args) {
        try {
            return (T) receiver.getClass().getMethod(methodName, argTypes).invoke(receiver, args);
        } catch (NoSuchMethodException ex) {
            L.w(ex);
        } catch (InvocationTargetException ex) {
            L.w(ex.getCause());
        } catch (IllegalAccessException ex) {
            L.w(ex);
        } catch (Throwable e) {
            L.e(e);
        }
        return null;
    }
}
