/*
 * Static logging facade that forwards debug, info, verbose, warn and error calls to a Logger3 set
 * through setDelegate. Until a delegate is set, or after it is set to null, every call is dropped
 * without output. Each method reads the volatile field once into a local, so a concurrent
 * setDelegate(null) between the null check and the call cannot cause a NullPointerException.
 */
package cn.selberix.ucc.tools.log;

import cn.selberix.ucc.core.export.dependencies.Logger3;

public final class LogDelegate {

    /**
     * Volatile so a delegate set on one thread is seen by logging calls on other threads.
     */
    private static volatile Logger3 delegate;

    private LogDelegate() {

    }

    public static void debug(String tag, String msg, Object... args) {
        Logger3 logDelegate = delegate;
        if (logDelegate != null) {
            logDelegate.d(tag, msg, args);
        }
    }


    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        Logger3 logDelegate = delegate;
        if (logDelegate != null) {
            logDelegate.e(tag, message, throwable);
        }
    }


    public static void error(String tag, String message, Object... args) {
        Logger3 logDelegate = delegate;
        if (logDelegate != null) {
            logDelegate.e(tag, message, args);
        }
    }

    public static void info(String tag, String msg, Object... args) {
        Logger3 logDelegate = delegate;
        if (logDelegate != null) {
            logDelegate.i(tag, msg, args);
        }
    }

    /**
     * Passing null turns logging off for all later calls.
     */
    public static void setDelegate(Logger3 delegate) {
        LogDelegate.delegate = delegate;
    }

    public static void verbose(String tag, String message, Object... args) {
        Logger3 logDelegate = delegate;
        if (logDelegate != null) {
            logDelegate.v(tag, message, args);
        }
    }


    public static void warn(String tag, String message, Object... args) {
        Logger3 logDelegate = delegate;
        if (logDelegate != null) {
            logDelegate.w(tag, message, args);
        }
    }
}
