/*
 * Only forwards to the app's L log at debug level; the private constructor keeps it from being
 * instantiated.
 */
package com.r2.diablo.framework.base.log;

import com.r2.diablo.arch.library.base.log.L;

/** The framework layer's log, written through the app log {@link L}. */
public final class Timber {
    private Timber() {
    }

    /** Logs {@code t} with its stack trace at debug level. */
    public static void d(Throwable t) {
        L.d(t);
    }
}
