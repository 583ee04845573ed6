/*
 * Finds the target's public invoke(String, Map) method by reflection on first use, keeps it, and
 * calls it with a method name and named arguments. Every failure becomes a logged null.
 */
package com.norrirel.videoplayer.api.util;

import com.norrirel.videoplayer.loader.log.L;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Calls an object of another class loader (the player plugin's, or the host's seen from the
 * plugin) through its {@code invoke(String method, Map<String, Object> args)}, so neither side
 * needs the other's classes.
 */
public class BaseInvoker {

    private final Object mTarget;
    /**
     * Looked up lazily and kept, so the reflective lookup runs once per invoker and not once per
     * call.
     */
    private Method mInvokeMethod;

    public BaseInvoker(Object target) {
        mTarget = target;
    }

    /** Gives the target's answer, or null (logged) when the call fails. */
    public Object callNoThrow(String method, Map<String, Object> args) {
        try {
            if (mInvokeMethod == null) {
                mInvokeMethod = mTarget.getClass().getMethod("invoke", String.class, Map.class);
            }
            // A null result can mean a void call, a null answer or a failure, so the result alone
            // cannot tell them apart.
            return mInvokeMethod.invoke(mTarget, method, args);
        } catch (Throwable tr) {
            L.w(tr);
            return null;
        }
    }
}
