/*
 * Subclasses override only the events they care about, because the base holds nothing but the
 * owner link and a tag. bind comes first, and release drops the link, after which
 * getLifecycleOwner returns null.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

/**
 * Base of the observer plug-ins registered with FrameworkFacade.registerGundamxObserver.
 * BasePresenter creates one per page (public no-arg constructor), binds it to the page's
 * LifecycleOwner and forwards the events; every event is a no-op here.
 */
public class DiabloGundamxObserver implements IDiabloGundamxObserver {
    /**
     * Weak, so this observer on its own does not keep the page's owner from being
     * garbage-collected.
     */
    private WeakReference<LifecycleOwner> mLifecycleOwner;

    public void bind(LifecycleOwner owner) {
        mLifecycleOwner = new WeakReference<>(owner);
    }

    public LifecycleOwner getLifecycleOwner() {
        // Null before bind, after release, or once the owner has been collected.
        return mLifecycleOwner == null ? null : mLifecycleOwner.get();
    }

    @Override
    public String getTagId() {
        // Class simple name plus hashCode in hex, e.g. MyObserver@1b6d3586; two live instances
        // differ only as far as their hash codes do.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    @Override
    public void notifyPageLoadComplete() {
    }

    @Override
    public void notifyPageLoadFailed(String url, String msg) {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void release() {
        mLifecycleOwner = null;
    }
}
