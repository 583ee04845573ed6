/*
 * Declares one method taking a Thread and one returning an UncaughtExceptionHandler.
 */
package com.brivovia.pre.utils.Looper;

public interface ICrashHandler {

	void insureCrashHandler(Thread thread);

	Thread.UncaughtExceptionHandler getUncaughtExceptionHandler();
}
