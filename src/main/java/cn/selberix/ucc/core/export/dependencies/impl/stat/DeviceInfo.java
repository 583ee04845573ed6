/*
 * Static device lookups for log fields: the Android ID cached in memory, a hardware name, and the
 * default display and its size, with a size of 0 when no display is available.
 */
package cn.selberix.ucc.core.export.dependencies.impl.stat;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

public final class DeviceInfo {

    /**
     * Empty means not yet read; while the lookup fails or yields nothing, each call tries again.
     */
    private static String androidIdCache = "";

    public static String getAndroidId(Context context) {
        if (TextUtils.isEmpty(androidIdCache)) {
            try {
                androidIdCache = Settings.System.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception ignored) {
            }
        }
        return androidIdCache;
    }

    public static String getHardwareName() {
        String hardware = Build.HARDWARE;
        // When the hardware value is "qcom", the board name is reported instead.
        if ("qcom".equals(hardware)) {
            return Build.BOARD;
        }
        return hardware;
    }

    @SuppressWarnings("deprecation")
    public static Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return null;
        }
        return wm.getDefaultDisplay();
    }

    public static int getDisplayHeight(Context context) {
        Display display = getDisplay(context);
        return display != null ? display.getHeight() : 0;
    }

    public static int getDisplayWidth(Context context) {
        try {
            Display display = getDisplay(context);
            // No display gives 0; unlike the height, any error thrown here also yields 0.
            return display != null ? display.getWidth() : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

}
