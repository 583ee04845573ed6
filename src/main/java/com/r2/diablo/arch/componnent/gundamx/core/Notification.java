/*
 * A plain message: a name plus an optional Bundle, both public and mutable. Both obtain factories
 * allocate a new instance each time, with no pooling. The one-argument forms leave bundleData
 * null.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.os.Bundle;

/**
 * @Description Notification(通知，消息)
 */
public class Notification {

    public String messageName;

    public Bundle bundleData;

    public Notification(String messageName, Bundle data) {
        this.messageName = messageName;
        this.bundleData = data;
    }

    public static Notification obtain(String messageName, Bundle data) {
        return new Notification(messageName, data);
    }

    public static Notification obtain(String messageName) {
        return new Notification(messageName);
    }

    public Notification(String messageName) {
        this(messageName, null);
    }
}
