/*
 * Finds the innermost cause in an exception chain and formats its message, or its class and
 * message, for logging; a null throwable is allowed.
 */
package com.r2.diablo.arch.library.base.util;

/**
 * 异常信息工具类
 */

public class ThrowUtil {

    /**
     * 获取异常链的根异常
     * Throwable 异常链中第一个没有包装异常即为根异常
     * @return Throwable or null
     */
    public static Throwable getRootCause(Throwable throwable) {
        Throwable cause = throwable;
        while (cause != null && cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }

    /**
     * Returns an empty string when the throwable is null or its root cause has no message.
     */
    public static String getRootMessage(Throwable throwable) {
        Throwable rootCause = getRootCause(throwable);
        String rootMsg = rootCause == null ? "" : rootCause.getMessage();
        return rootMsg == null ? "" : rootMsg;
    }

    /**
     * Uses Class.toString, so an IOException root with message x gives "class java.io.IOException,
     * x".
     */
    public static String getRootClassAndMessage(Throwable throwable) {
        Throwable rootCause = getRootCause(throwable);
        return rootCause == null ? "null error" : rootCause.getClass() + ", " + rootCause.getMessage();
    }
}
