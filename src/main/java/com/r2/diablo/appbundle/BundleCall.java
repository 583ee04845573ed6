/*
 * A single split-install request: enqueue starts it, cancel stops it, and the two flags report
 * each state.
 */
package com.r2.diablo.appbundle;

import androidx.annotation.Nullable;

/**
 * One split install, answered through a BundleCallBack.
 */
public interface BundleCall<T> {
    void enqueue(@Nullable BundleCallBack<T> callback);

    boolean isExecuted();

    void cancel();

    boolean isCanceled();
}
