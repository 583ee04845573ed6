/*
 * One shared instance reads its host from a JVM system property on every call, with a fixed
 * fallback.
 */
package com.r2.diablo.arch.component.maso.core.notify;

/** The host of the whitelisted business types, from the setting "maso.host" ("host" or "host:port"). */
public class MASONotify {
    private static final MASONotify INSTANCE = new MASONotify();

    public static MASONotify getInstance() {
        return INSTANCE;
    }

    public String getHost() {
        return System.getProperty("maso.host", "127.0.0.1");
    }
}
