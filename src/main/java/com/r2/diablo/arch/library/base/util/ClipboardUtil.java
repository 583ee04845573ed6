/*
 * Copies text to the system clipboard through the application context; null or empty text returns
 * without touching the clipboard.
 */
package com.r2.diablo.arch.library.base.util;

import android.text.TextUtils;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;

public class ClipboardUtil {

    public static void setTextToClipboard(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManagerCompat clipboardManagerCompat = ClipboardManagerCompat.from(EnvironmentSettings.getInstance().getApplication());
        clipboardManagerCompat.setText(text);
    }
}
