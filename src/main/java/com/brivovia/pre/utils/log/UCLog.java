/*
 * Static logging entry points that take a module tag, a method name and a message, with warn and
 * error also taking a Throwable.
 */
package com.brivovia.pre.utils.log;

public class UCLog {

	public static final void info(String module, String method, String msg) {
	}

	public static final void debug(String module, String method, String msg) {
	}

	public static final void warn(String module, String method, String msg) {
		// Passes null as the cause so that both warn forms share one path.
		warn(module, method, msg, null);
	}

	public static final void warn(String module, String method, String msg, Throwable t) {
	}

	public static final void error(String module, String method, String msg,
			Throwable t) {
	}

	public static final void error(String module, String method, String msg,
			Throwable t, int level) {
	}
}
