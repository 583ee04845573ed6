/*
 * Single hook given a base Context together with the Resources being installed for it.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.content.Context;
import android.content.res.Resources;

public interface ResourceInterceptor {
    void installResource(Context base, Resources resources);
}
