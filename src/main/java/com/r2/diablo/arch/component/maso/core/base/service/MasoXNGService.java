/*
 * One shared instance holds a Handler on the main looper, for posting work to the UI thread.
 */
package com.r2.diablo.arch.component.maso.core.base.service;

import android.os.Handler;
import android.os.Looper;

public class MasoXNGService {
    public static final MasoXNGService INSTANCE = new MasoXNGService();

    public final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
}
