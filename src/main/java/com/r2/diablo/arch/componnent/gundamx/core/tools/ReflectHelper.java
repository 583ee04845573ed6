/*
 * Static reflection helpers that find fields and methods, make them accessible, then read, write
 * or call them, and create objects from class names. The lookups that take a target object walk
 * from its runtime class up through every superclass and return the first declared match; the
 * overloads that take a Class look only in that class. Classes named by string are loaded, without
 * running their static initializers, from the class loader of the application context reached
 * through FrameworkFacade. The invoke, invokeStatic and loadClass paths catch failures and return
 * null, while findField, findMethod and setField throw.
 */
package com.r2.diablo.arch.componnent.gundamx.core.tools;

import android.text.TextUtils;

import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class ReflectHelper {


    /**
     * Checks the runtime class first and then each superclass up to Object, so a subclass field
     * hides a superclass field with the same name; target must be non-null.
     */
    public static Field findField(Object target, String fieldName) throws NoSuchFieldException {
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                // Accessibility is set on the returned Field, so callers can get or set private
                // members without doing it themselves.
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }

                return field;
            } catch (NoSuchFieldException e) {
                // keep looking in the superclass
            }
        }

        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException("Field "+ fieldName +" not found in "+ target.getClass());
    }

    public static Object findFieldObject(Object target, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field f = findField(target, fieldName);
        return f == null ? null : f.get(target);
    }

    /**
     * Uses the same superclass walk as findField; getDeclaredMethod needs the exact parameter
     * types, so an int parameter must be given as int.class, not Integer.class.
     */
    public static Method findMethod(Object target, String methodName, Class<?>[] parameterTypes) throws NoSuchMethodException {
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, parameterTypes);

                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }

                return method;
            } catch (NoSuchMethodException e) {
                // keep looking in the superclass
            }
        }

        throw new NoSuchMethodException("Method "+ methodName +" with parameters "+ Arrays.asList(parameterTypes) +" not found in " + target.getClass());
    }

    /**
     * Looks only in clazz, not its superclasses; pass null as object for a static method. A
     * missing method, bad arguments or an exception thrown by the method all return null, which
     * cannot be told apart from a method that returns null or void.
     */
    public static Object invoke(Object object, Class<?> clazz, String method, Class<?>[] parameterTypes, Object...parameterValues) {
        try {
            Method m = clazz.getDeclaredMethod(method, parameterTypes);
            m.setAccessible(true);
            return m.invoke(object, parameterValues);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Derives the parameter types from the arguments' runtime classes, mapping wrappers to
     * primitives: ("m", 5, "x") looks up m(int, String). Every argument must be non-null, and with
     * no arguments the type array is null, which getDeclaredMethod treats as no parameters.
     */
    public static Object invokeStatic(String classname, String method, Object...parameterValues) {
        return invokeStatic(classname, method, resolveArgsTypes(parameterValues), parameterValues);
    }

    /**
     * Loads the class without initialising it, then calls its no-argument constructor; an empty
     * name, an unknown class or a failing or inaccessible constructor prints the stack trace and
     * returns null.
     */
    public static Object loadClass(String className){
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        Class<?> clazz =null;
        Object object = null;
        try {
            clazz=Class.forName(className,false, FrameworkFacade.getInstance().getEnvironment().getApplicationContext().getClassLoader());
            if (clazz == null) {
                return null;
            }
            object = clazz.getDeclaredConstructor().newInstance();
        }catch (Exception e){
            e.printStackTrace();
        }
        return object;
    }
    /**
     * Maps each of the eight wrapper classes to its primitive type and returns any other class
     * unchanged, so a method declared with an Integer parameter cannot be reached through the
     * varargs invokeStatic.
     */
    public static Class<?> rawType(Class<?> st){
        if(st.equals(Boolean.class)){
            return Boolean.TYPE;
        }else if(st.equals(Integer.class))
        {
            return Integer.TYPE;
        }
        else if(st.equals(Float.class)){
            return Float.TYPE;
        }
        else if(st.equals(Double.class)){
            return Double.TYPE;
        }
        else if(st.equals(Short.class)){
            return Short.TYPE;
        }
        else if(st.equals(Long.class)){
            return Long.TYPE;
        }
        else if(st.equals(Byte.class)){
            return Byte.TYPE;
        }
        else if(st.equals(Character.class)){
            return Character.TYPE;
        }
        return st;
    }
    /**
     * Returns one entry per value, or null when there are no values.
     */
    private static Class<?>[] resolveArgsTypes(Object...parameterValues) {
        Class<?>[] parameterTypes = null;
        if (parameterValues != null && parameterValues.length > 0) {
            parameterTypes = new Class<?>[parameterValues.length];
            for (int i = 0; i < parameterValues.length; ++i) {
                Class<?> st = parameterValues[i].getClass();
                parameterTypes[i] = rawType(st);
            }
        }
        return parameterTypes;
    }

    /**
     * Looks only at fields declared directly on clazz, with object null for a static field, and
     * throws instead of returning null.
     */
    public static void setField(Object object, Class<?> clazz, String field, Object value) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field f = clazz.getDeclaredField(field);
        f.setAccessible(true);
        f.set(object, value);
    }

    /**
     * Any failure, including an unknown class name, returns null.
     */
    public static Object invokeStatic(String classname, String method, Class<?>[] parameterTypes, Object...parameterValues) {
        try {
            Class<?> clazz = Class.forName(classname,false,FrameworkFacade.getInstance().getEnvironment().getApplicationContext().getClassLoader());
            return invokeStatic(clazz, method, parameterTypes, parameterValues);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object invokeStatic(Class<?> clazz, String method, Class<?>[] parameterTypes, Object...parameterValues) {
        try {
            return invoke(null, clazz, method, parameterTypes, parameterValues);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Uses findField, so the field may be declared on any superclass of target.
     */
    public static void setField(Object target, String fieldName, Object fieldValue) throws NoSuchFieldException, IllegalAccessException {
        Field f = findField(target, fieldName);
        f.set(target, fieldValue);
    }

    /**
     * getConstructor matches only public constructors with exactly these parameter types; any
     * failure prints the stack trace and returns null.
     */
    public static Object loadClass(String className,Class<?>[] constructParamTypes,Object...constructorArgs){
        Class<?> clazz =null;
        Object object = null;
        try {
            clazz=Class.forName(className,false, FrameworkFacade.getInstance().getEnvironment().getApplicationContext().getClassLoader());
            Constructor<?> constructor=null;
            constructor=clazz.getConstructor(constructParamTypes);
            constructor.setAccessible(true);
            object = constructor.newInstance(constructorArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Get method.
     *
     * @param clazz          the class {@link Class} object.
     * @param parameterTypes the parameter types.
     * @param methodName     the method name
     */
    public static Method findMethod(Class clazz, String methodName, Class<?>[] parameterTypes)
            throws NoSuchMethodException {
        // Unlike the overload that takes an object, this does not search superclasses.
        Method method;
        try {
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return method;
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodException("Method " + methodName + " with parameters " + Arrays.asList(parameterTypes) + " not found in " + clazz);
        }
    }

}
