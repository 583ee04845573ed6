/*
 * register and unregister keep one copy-on-write list per name in a HashMap guarded by its own
 * lock; sendNotification picks the thread and deliver walks the list. Until init runs, every send
 * is delivered on the caller's thread.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process notifications by name. A notification reaches every listener registered under its
 * name, on the main thread: at once when sent from it, else posted to it (listeners are pages and
 * views).
 */
public class NotificationCenter {
    /**
     * A name's entry is removed when its last listener leaves, so the map holds only names that
     * have listeners.
     */
    private final Map<String, List<INotify>> mListeners = new HashMap<>();
    private Handler mMainHandler;

    public void init() {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void register(String name, INotify notify) {
        if (name == null || notify == null) {
            return;
        }
        synchronized (mListeners) {
            List<INotify> list = mListeners.get(name);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                mListeners.put(name, list);
            }
            // Duplicates are ignored, so a listener registered twice is notified once.
            if (!list.contains(notify)) {
                list.add(notify);
            }
        }
    }

    public void unregister(String name, INotify notify) {
        if (name == null || notify == null) {
            return;
        }
        synchronized (mListeners) {
            List<INotify> list = mListeners.get(name);
            if (list != null) {
                list.remove(notify);
                if (list.isEmpty()) {
                    mListeners.remove(name);
                }
            }
        }
    }

    public void sendNotification(final Notification notification) {
        if (notification == null || notification.messageName == null) {
            return;
        }
        // On the main thread, or before init, delivery is synchronous; otherwise it is posted and
        // runs after sendNotification returns.
        if (Looper.myLooper() == Looper.getMainLooper() || mMainHandler == null) {
            deliver(notification);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(notification);
                }
            });
        }
    }

    private void deliver(Notification notification) {
        List<INotify> list;
        // Only the lookup is locked; listeners run outside the lock, so they can register or
        // unregister without deadlocking.
        synchronized (mListeners) {
            list = mListeners.get(notification.messageName);
        }
        if (list == null) {
            return;
        }
        // Iterates a snapshot: a listener removed during delivery still gets this notification,
        // and one added during it does not.
        for (INotify notify : list) {
            notify.onNotify(notification);
        }
    }
}
