/*
 * with() attaches a new helper to the owner's Lifecycle at once, and callbacks are chained on
 * afterwards; each event becomes the matching LifecycleObserverIml call. The owner is held
 * strongly until the caller invokes clearAll, and nothing here detaches on ON_DESTROY.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Binds callbacks to a LifecycleOwner: each lifecycle event of the owner is forwarded to every
 * added {@link LifecycleObserverIml}. clearAll detaches from the owner and drops the callbacks.
 */
public class LifecycleBindHelper implements LifecycleEventObserver {
    private LifecycleOwner mOwner;
    private final List<LifecycleObserverIml> mCallbacks = new CopyOnWriteArrayList<>();

    /**
     * addObserver may replay events the owner has already passed, but mCallbacks is still empty
     * here, so callbacks added later see only events from then on.
     */
    private LifecycleBindHelper(LifecycleOwner owner) {
        mOwner = owner;
        owner.getLifecycle().addObserver(this);
    }

    public static LifecycleBindHelper with(LifecycleOwner owner) {
        return new LifecycleBindHelper(owner);
    }

    /**
     * Null and repeated callbacks are ignored, so each runs at most once per event; returns this
     * for chaining.
     */
    public LifecycleBindHelper addLifecycleCallback(LifecycleObserverIml callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
        return this;
    }

    /**
     * True until clearAll, since mOwner is set in the constructor and cleared only there.
     */
    public boolean hasReference() {
        return mOwner != null || !mCallbacks.isEmpty();
    }

    public void clearAll() {
        if (mOwner != null) {
            mOwner.getLifecycle().removeObserver(this);
            mOwner = null;
        }
        mCallbacks.clear();
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // The copy-on-write list lets a callback add callbacks or call clearAll mid-dispatch; this
        // loop keeps iterating its own snapshot.
        for (LifecycleObserverIml callback : mCallbacks) {
            switch (event) {
                case ON_CREATE:
                    callback.onCreate();
                    break;
                case ON_START:
                    callback.onStart();
                    break;
                case ON_RESUME:
                    callback.onResume();
                    break;
                case ON_PAUSE:
                    callback.onPause();
                    break;
                case ON_STOP:
                    callback.onStopped();
                    break;
                case ON_DESTROY:
                    callback.onDestroy();
                    break;
                // ON_ANY has no callback method.
                default:
                    break;
            }
        }
    }
}
