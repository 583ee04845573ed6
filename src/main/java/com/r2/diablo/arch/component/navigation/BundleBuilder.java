/*
 * Extends the inherited chained Bundle builder with a putAll step that copies through create() and
 * returns this, so it can sit mid-chain.
 */
package com.r2.diablo.arch.component.navigation;

import android.os.Bundle;

/**
 * The navigation layer's name for gundamx's chained Bundle builder
 * ({@link com.r2.diablo.arch.componnent.gundamx.core.tools.BundleBuilder}), which it serves with
 * one more put: {@link #putAll}.
 */
public class BundleBuilder extends com.r2.diablo.arch.componnent.gundamx.core.tools.BundleBuilder {

    /** Copies every entry of {@code bundle} into the one being built. */
    public BundleBuilder putAll(Bundle bundle) {
        // Keys already present are overwritten by the values from bundle.
        create().putAll(bundle);
        return this;
    }
}
