/*
 * A static helper with no state: resolve reads the activity's intent once, takes its data uri and
 * extras, falls back to the APK url, and always builds a new PullUpInfo.
 */
package com.r2.diablo.arch.biz.pullup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.r2.diablo.arch.library.base.log.L;

/**
 * Turns the intent that launched (or re-launched) the launcher activity into a {@link PullUpInfo}.
 * The url is the intent's data uri (a deep link such as the one a notification carries); without
 * one, the pull-up url read from the APK's zip comment on the first launch is used.
 */
public class PullUpResolver {

    private PullUpResolver() {
    }

    /** Never null. */
    public static PullUpInfo resolve(Activity activity, String pullUpUrlFromApk) {
        // A null activity gives a PullUpInfo built only from pullUpUrlFromApk, with null extras.
        Intent intent = activity != null ? activity.getIntent() : null;
        String url = null;
        Bundle extras = null;
        if (intent != null) {
            Uri data = intent.getData();
            // An empty uri string counts as no uri, so the APK url can still apply.
            if (data != null && !TextUtils.isEmpty(data.toString())) {
                url = data.toString();
            }
            try {
                extras = intent.getExtras();
                if (extras != null) {
                    // Unparcels now, so an extra this app can't read fails here and not later.
                    extras.size();
                }
            } catch (RuntimeException e) {
                // If unparcelling throws, the extras are logged and dropped, so the launch goes on
                // and the url already found is kept.
                L.w(e);
                extras = null;
            }
        }
        // Example: an intent uri plus an APK url gives the intent uri; with neither, the url stays
        // null.
        if (url == null && !TextUtils.isEmpty(pullUpUrlFromApk)) {
            url = pullUpUrlFromApk;
        }
        return new PullUpInfo(url, extras);
    }
}
