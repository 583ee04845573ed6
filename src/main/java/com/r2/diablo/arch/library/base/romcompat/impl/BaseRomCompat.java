/*
 * startRomActivity maps an action constant inherited from RomCompat to a system settings Intent,
 * copies in any extras and hands it with the callback to the inherited startActivity; an unknown
 * action returns false before anything is built. The ROM classes here declare these two actions in
 * getSupportedActions.
 */
package com.r2.diablo.arch.library.base.romcompat.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.r2.diablo.arch.library.base.romcompat.RomCompat;

/**
 * The launches every Android ROM has in its stock settings: the usage-access page and the
 * draw-over-other-apps page of this app. ROM classes add their own actions on top.
 */
public abstract class BaseRomCompat extends RomCompat {

    /**
     * Starts the settings page for {@link #ACTION_APP_USAGE_SETTING} or {@link #ACTION_OPEN_FLOATING}
     * and returns true; any other action is left to the subclass (false, nothing started).
     */
    @Override
    public boolean startRomActivity(@NonNull Context context, @NonNull String action, @Nullable Bundle extra, @Nullable StartRomActivityCallback callback) {
        Intent intent;
        switch (action) {
            case ACTION_APP_USAGE_SETTING:
                // Usage-access settings is a system-wide list, so no package Uri is attached.
                intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                break;
            case ACTION_OPEN_FLOATING:
                // ACTION_MANAGE_OVERLAY_PERMISSION exists from API 23 (M); older devices get this
                // app's details page instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName()));
                } else {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + context.getPackageName()));
                }
                break;
            default:
                return false;
        }
        // Extras are added only after the intent is chosen, so they ride on whichever page opens.
        if (extra != null) {
            intent.putExtras(extra);
        }
        startActivity(context, intent, callback);
        return true;
    }
}
