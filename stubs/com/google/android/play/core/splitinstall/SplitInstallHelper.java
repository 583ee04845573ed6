// Stand-in for Play Core's SplitInstallHelper (com.google.android.play.core, not served by any
// registry): the called members only. loadResources adds the installed split APKs to the
// activity's assets once after each reset.
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;

/**
 * Play Core's SplitInstallHelper has no loadResources or resetResourcesFlag; it offers loadLibrary
 * and updateAppInfo instead.
 */
public final class SplitInstallHelper {
    private static volatile boolean resourcesLoaded;

    private SplitInstallHelper() {
    }

    public static void resetResourcesFlag() {
        resourcesLoaded = false;
    }

    public static void loadResources(Activity activity, Resources resources) {
        if (resourcesLoaded) return;
        resourcesLoaded = true;
        File[] apks = new File(activity.getFilesDir(), "splits").listFiles();
        if (apks == null) return;
        AssetManager assets = resources.getAssets();
        for (File apk : apks) {
            if (!apk.getName().endsWith(".apk")) continue;
            try {
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
            } catch (Exception ignored) {
                // the split's resources stay out of this activity
            }
        }
    }
}
