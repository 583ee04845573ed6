/*
 * Six no-result methods, one per forwarded event; ON_STOP arrives as onStopped and ON_ANY has no
 * method.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

/** Lifecycle events as LifecycleBindHelper forwards them. */
public interface LifecycleObserverIml {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStopped();

    void onDestroy();
}
