/*
 * Stand-in for the ARanger IPC library (not served by a registry). Under Robolectric the app runs
 * in one process, so a "remote" business object is created in this process by class name.
 */
package com.taobao.aranger;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;

import com.taobao.aranger.exception.IPCException;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ARanger {
    private static final Set<ComponentName> CONNECTED = new CopyOnWriteArraySet<>();

    private ARanger() {
    }

    public static Context getContext() {
        return ActivityThread.currentApplication();
    }

    public static boolean isConnect(ComponentName provider) {
        return CONNECTED.contains(provider);
    }

    public static void connect(ComponentName provider) throws IPCException {
        CONNECTED.add(provider);
    }

    public static <T> T create(ComponentName provider, String className, Class<T> type) throws IPCException {
        if (!isConnect(provider)) {
            throw new IPCException(1, "not connected: " + provider);
        }
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IPCException(2, e.toString());
        }
    }
}
