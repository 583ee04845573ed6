/*
 * Single callback that is given the changed argument Bundle.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.os.Bundle;

public interface IBundleArgumentListener {
    void onBundleArgumentsChanged(Bundle bundle);
}
