/*
 * getSourceBundle creates the empty bundle lazily and then keeps it, so values put into that
 * returned bundle persist; setting null makes the next call create a fresh one.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.os.Bundle;

/** A page's argument bundle; never hands out null (an empty bundle stands in until one is set). */
public class BundleWrapper {
    private Bundle mSourceBundle;

    public void setSourceBundle(Bundle bundle) {
        mSourceBundle = bundle;
    }

    public Bundle getSourceBundle() {
        if (mSourceBundle == null) {
            mSourceBundle = new Bundle();
        }
        return mSourceBundle;
    }
}
