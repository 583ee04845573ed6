/*
 * One shared instance tells whether an interface method has a default body and runs that body on a
 * proxy through InvocationHandler.invokeDefault.
 */
package com.r2.diablo.arch.component.maso.core.retrofit;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class Platform {
    private static final Platform PLATFORM = new Platform();

    public static Platform get() {
        return PLATFORM;
    }

    public boolean isDefaultMethod(Method method) {
        return method.isDefault();
    }

    public Object invokeDefaultMethod(Method method, Class<?> declaringClass, Object proxy, Object[] args) throws Throwable {
        return InvocationHandler.invokeDefault(proxy, method, args);
    }
}
