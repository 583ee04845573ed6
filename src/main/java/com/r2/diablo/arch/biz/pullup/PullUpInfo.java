/*
 * Holds the result of PullUpResolver.resolve in two final fields that only the constructor sets.
 */
package com.r2.diablo.arch.biz.pullup;

import android.os.Bundle;

/**
 * What a launch asks the app to open: the navigation url (null for a plain launch) and the extras
 * the launching intent carried (null when it had none).
 */
public class PullUpInfo {
    public final String url;
    public final Bundle intentExtras;

    public PullUpInfo(String url, Bundle intentExtras) {
        this.url = url;
        this.intentExtras = intentExtras;
    }
}
