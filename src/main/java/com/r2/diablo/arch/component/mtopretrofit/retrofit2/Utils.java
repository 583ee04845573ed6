/*
 * Reflection helpers for parsing service methods. Error builders append the method's class and
 * name to a formatted message, and type walkers reduce generic types to raw classes, type
 * arguments and supertypes. They keep no state and throw IllegalArgumentException on input they
 * cannot handle.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/** Type and error helpers of the service method parser. */
public final class Utils {
    private Utils() {
    }

    public static RuntimeException methodError(Method method, String message, Object... args) {
        // Returns the exception rather than throwing it, so callers write throw methodError(...).
        return methodError(method, null, message, args);
    }

    public static RuntimeException methodError(Method method, Throwable cause, String message, Object... args) {
        // Example: "Unable to create converter for %s" with Foo.class gives "Unable to create
        // converter for class Foo", then a new line and "    for method Api.get".
        return new IllegalArgumentException(String.format(message, args)
                + "\n    for method " + method.getDeclaringClass().getSimpleName() + "." + method.getName(), cause);
    }

    public static RuntimeException parameterError(Method method, int p, String message, Object... args) {
        // p counts from zero, so p 0 appends "(parameter #1)". The suffix joins the message before
        // formatting, so args still fill its placeholders.
        return methodError(method, message + " (parameter #" + (p + 1) + ")", args);
    }

    public static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            // The class of a generic array comes from a zero-length array of its component:
            // List<String>[] gives List[].class.
            return java.lang.reflect.Array.newInstance(getRawType(componentType), 0).getClass();
        }
        if (type instanceof TypeVariable) {
            // A type variable such as T reduces to Object.
            return Object.class;
        }
        if (type instanceof WildcardType) {
            // A wildcard reduces to its first upper bound, so ? super Foo gives Object.
            return getRawType(((WildcardType) type).getUpperBounds()[0]);
        }
        // Any other Type implementation is rejected.
        throw new IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <"
                + type + "> is of type " + type.getClass().getName());
    }

    /** The generic supertype of context (of raw type rawType) that is toResolve, e.g. Map<String, String>. */
    public static Type getSupertype(Type context, Class<?> rawType, Class<?> toResolve) {
        // rawType must be a subtype of toResolve.
        if (!toResolve.isAssignableFrom(rawType)) {
            throw new IllegalArgumentException();
        }
        if (toResolve == rawType) {
            return context;
        }
        // Interfaces come first: this follows the first directly declared interface that leads to
        // toResolve and recurses with its generic form. For HashMap and Map it returns Map<K, V>
        // as HashMap declares it, with K and V not replaced.
        if (toResolve.isInterface()) {
            Class<?>[] interfaces = rawType.getInterfaces();
            Type[] generic = rawType.getGenericInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                if (toResolve.isAssignableFrom(interfaces[i])) {
                    return getSupertype(generic[i], interfaces[i], toResolve);
                }
            }
        }
        // Otherwise it walks the superclass chain, stopping at Object.
        if (!rawType.isInterface()) {
            while (rawType != Object.class && rawType.getSuperclass() != null) {
                Class<?> rawSupertype = rawType.getSuperclass();
                if (toResolve.isAssignableFrom(rawSupertype)) {
                    return getSupertype(rawType.getGenericSuperclass(), rawSupertype, toResolve);
                }
                rawType = rawSupertype;
            }
        }
        // Reached when neither walk finds toResolve, for example toResolve Object with an
        // interface rawType; the raw class is returned.
        return toResolve;
    }

    public static Type getParameterUpperBound(int index, ParameterizedType type) {
        Type[] types = type.getActualTypeArguments();
        // Index 1 of Call<Foo> throws, with the message "Index 1 not in range [0,1) for" followed
        // by the type.
        if (index < 0 || index >= types.length) {
            throw new IllegalArgumentException("Index " + index + " not in range [0," + types.length + ") for " + type);
        }
        Type paramType = types[index];
        // ? extends Foo gives Foo, and ? super Foo gives Object.
        if (paramType instanceof WildcardType) {
            return ((WildcardType) paramType).getUpperBounds()[0];
        }
        return paramType;
    }

    /**
     * True when any part is a type variable or a wildcard: List<String> is resolvable, but List<T>
     * and List<?> are not.
     */
    public static boolean hasUnresolvableType(Type type) {
        if (type instanceof Class<?>) {
            return false;
        }
        if (type instanceof ParameterizedType) {
            for (Type typeArgument : ((ParameterizedType) type).getActualTypeArguments()) {
                if (hasUnresolvableType(typeArgument)) {
                    return true;
                }
            }
            return false;
        }
        if (type instanceof GenericArrayType) {
            return hasUnresolvableType(((GenericArrayType) type).getGenericComponentType());
        }
        return true;
    }

    /** Rethrows the errors that no caller should swallow. */
    public static void throwIfFatal(Throwable t) {
        // Only these three kinds are rethrown; for any other Throwable this returns normally and
        // leaves the handling to the caller.
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        } else if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        } else if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
}
