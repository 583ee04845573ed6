/*
 * Reports the end of app launch once to a listener that may be bound before or after it happens.
 * register either completes on the next main-looper message, when the app is already in the
 * foreground or no Application is available, or waits for the first resumed activity. It then
 * completes from a message posted to that activity's decor view. complete and bindListener share
 * the completed flag, and a compare-and-set on notified lets exactly one of them call the
 * listener.
 */
package com.norrirel.superlaunch.bootstrap;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.r2.diablo.arch.library.base.environment.ActivityStatusManager;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tells when the launch has completed: once the first activity resumed after {@link #register()}
 * has drawn its first frame (at once if an activity is already showing). The bound listener hears
 * of it once, also when bound afterwards.
 */
public class AppStateRegister {

    public interface LaunchStateListener {
        void onLaunchCompleted();
    }

    /**
     * Set once the launch is done, and never reset. bindListener reads it to notify a listener
     * that arrives late.
     */
    private final AtomicBoolean completed = new AtomicBoolean(false);
    /**
     * Guards the single callback. Once it is true, binding another listener brings no further
     * call.
     */
    private final AtomicBoolean notified = new AtomicBoolean(false);
    /**
     * Volatile because bindListener may run on any thread, while complete runs on the main thread.
     */
    private volatile LaunchStateListener listener;

    public void bindListener(LaunchStateListener listener) {
        this.listener = listener;
        if (completed.get()) {
            notifyListener();
        }
    }

    public void register() {
        final Application application = EnvironmentSettings.getInstance().getApplication();
        // With no Application there are no lifecycle callbacks to register, so completion is
        // posted at once instead.
        if (ActivityStatusManager.getInstance().isAppForeground() || application == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    complete();
                }
            });
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Unregistering on the first resume means only the first activity resumed after
                // register counts. Later activities never post a second completion.
                application.unregisterActivityLifecycleCallbacks(this);
                // runs after the window's first traversal, i.e. after its first frame
                activity.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        complete();
                    }
                });
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void complete() {
        completed.set(true);
        notifyListener();
    }

    private void notifyListener() {
        // Copied into a local so the null check and the call use the same listener, even if
        // bindListener swaps it meanwhile.
        LaunchStateListener l = listener;
        // If complete runs before any listener is bound, notified stays false, so the later
        // bindListener still gets the one call.
        if (l != null && notified.compareAndSet(false, true)) {
            l.onLaunchCompleted();
        }
    }
}
