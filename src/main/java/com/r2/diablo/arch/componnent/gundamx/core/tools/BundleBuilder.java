/*
 * Every put writes into one Bundle created with the builder and returns this, so calls chain; a
 * repeated key keeps the last value put.
 */
package com.r2.diablo.arch.componnent.gundamx.core.tools;

import android.os.Bundle;
import android.os.Parcelable;

/** Builds a Bundle with chained puts. */
public class BundleBuilder {
    private final Bundle mBundle = new Bundle();

    public BundleBuilder putBoolean(String key, boolean value) {
        mBundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder putString(String key, String value) {
        mBundle.putString(key, value);
        return this;
    }

    public BundleBuilder putParcelable(String key, Parcelable value) {
        mBundle.putParcelable(key, value);
        return this;
    }

    public BundleBuilder putBundle(String key, Bundle value) {
        mBundle.putBundle(key, value);
        return this;
    }

    /**
     * Returns that same Bundle, not a copy: puts made after create still change it, and a second
     * create returns the same instance.
     */
    public Bundle create() {
        return mBundle;
    }
}
