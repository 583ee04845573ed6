/*
 * Static helpers for device facts: dp/px conversion, soft keyboard control, screen and system bar
 * sizes, system properties, hardware identifiers and video decoder support. Several results are
 * cached in static fields after the first read. Identifiers pair a value with a ready flag, so a
 * lookup that failed or came back empty is not repeated. Methods without a Context use the
 * application from EnvironmentSettings, which must be set up before they run. The caches are not
 * synchronized, so concurrent first calls may each compute the value.
 */
package com.r2.diablo.arch.library.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.log.L;
import com.ut.device.UTDevice;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public final class DeviceUtil {

    //单位：英寸
    private static double sScreenInchWidth = 0;
    /**
     * Negative means unread; getDisplayDensity fills it once.
     */
    private static float sDisplayDensity = -1f;
    private static String imei = "";
    /**
     * Set after the first attempt, even a failed one, so later calls return the cached (possibly
     * empty) IMEI.
     */
    private static boolean imeiReady;

    private static String imsi;
    private static boolean imsiReady;

    private static String macAddress = "";
    private static boolean macAddressReady;

    /**
     * A density cache separate from sDisplayDensity; it is filled by getScreenDensity from
     * whichever context is passed first.
     */
    private static float mDensity = -1;
    private static String sAndroidId = "";
    private static boolean androidIdReady;


    private static int sScreenDpWidth;
    private static int sScreenDpHeight;
    private static DisplayMetrics sMetrics;
    /**
     * Null means decoders have not been probed yet; after the probe it holds the result, true or
     * false.
     */
    private static Boolean sSupportHEVC;

    /**
     * 获取当前屏幕的密度因子
     *
     * @param context 上下文
     * @return 当前屏幕的密度因子
     */
    public static float getScreenDensity(Context context) {
        // Only the first caller's context is read; later contexts are ignored once the density is
        // cached.
        if (mDensity == -1) {
            mDensity = context.getResources().getDisplayMetrics().density;
        }
        return mDensity;
    }

    /**
     * dp值转换为px值
     *
     * @param context 上下文
     * @param dp      dp值
     * @return 转换后的px值
     */
    public static int dp2px(Context context, float dp) {
        float scale = getScreenDensity(context);
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, so 26; 3 dp at 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * dp值转换为px值
     *
     * @param context 上下文
     * @param dp      dp值
     * @return 转换后的px值
     */
    public static float dp2pxFloat(Context context, float dp) {
        float scale = getScreenDensity(context);
        // Unrounded, for drawing code that accepts fractional pixels: 10 dp at 2.625 stays 26.25.
        return dp * scale;
    }

    /**
     * px值转换为dp值
     *
     * @param context 上下文
     * @param px      px值
     * @return 转换后的dp值
     */
    public static int px2dp(Context context, float px) {
        float scale = getScreenDensity(context);
        // Same rounding in the other direction: 100 px at density 2.625 is 38.09 + 0.5, which
        // truncates to 38.
        return (int) (px / scale + 0.5f);
    }

    /**
     * 弹出输入法
     */
    public static boolean showKeyboard(View view) {
        if (view == null) {
            return false;
        }
        // Focus is requested first, then the input method is toggled through the context, and the
        // result is whatever showSoftInput reports for this view.
        view.requestFocus();
        showKeyboard(view.getContext());
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.showSoftInput(view, 0);
    }

    public static boolean isKeyboardShow(Activity activity) {
        int height = activity.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        //获取可见区域
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Compares the decor height with the bottom of the visible frame; any non-zero gap,
        // whatever covers the bottom, counts as the keyboard being shown.
        return height - rect.bottom != 0;
    }

    public static boolean hideKeyboard(View view) {
        if (view == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
    }

    public static boolean hideKeyboard(Activity activity) {
        if (activity == null) {
            return false;
        }
        // getCurrentFocus may be null, in which case the View overload returns false.
        return hideKeyboard(activity.getCurrentFocus());
    }

    public static boolean hideKeyboard(Context context, IBinder iBinder) {
        if (context == null) {
            return false;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any exception from the input method service is reported as false rather than thrown.
            return imm.hideSoftInputFromWindow(iBinder, 0); //强制隐藏键盘
        } catch (Exception e) {
            return false;
        }
    }

    public static void showKeyboard(Context context) {
        if (context == null) {
            return;
        }
        try {
            InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // This toggles rather than forces the keyboard, so on an already open keyboard it may
            // hide it; exceptions are ignored.
            mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
        }
    }

    public static boolean showKeyboard(Context context, View view) {
        // The context argument is not used; the view's own context is taken instead.
        return showKeyboard(view);
    }

    public static int getScreenWidth(Context context) {
        // Any error while reading the display gives 0 instead of propagating.
        try {
            Display display = getDisplay(context);
            if (display != null) {
                return display.getWidth();
            }
        } catch (Throwable e) {
        }
        return 0;
    }


    public static Display getDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Callers treat a null display as a size of 0.
        if (windowManager == null) {
            return null;
        }
        return windowManager.getDefaultDisplay();
    }

    public static int getScreenHeight(Context context) {
        Display display = getDisplay(context);
        if (display != null) {
            return display.getHeight();
        }
        return 0;
    }

    public static int getScreenHeight() {
        return getScreenHeight(EnvironmentSettings.getInstance().getApplication());
    }

    public static int getScreenWidth() {
        return getScreenWidth(EnvironmentSettings.getInstance().getApplication());
    }

    /**
     * 获取状态栏高度
     *
     * @return dimen
     */
    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            // Looks up the framework's internal status_bar_height dimen by reflection; any failure
            // is logged and the height stays 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field holds a resource id, which is then resolved to pixels against the
            // application's resources.
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = EnvironmentSettings.getInstance().getApplication().getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            L.w(e);
        }
        return statusBarHeight;
    }

    /**
     * 获取底部 navigation bar 高度
     *
     * @return int
     */
    public static int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        // The bar height is reported only when a bar is detected; otherwise 0 is returned without
        // looking up the resource.
        if (isNavigationBarShow()) {
            try {

                Resources resources = EnvironmentSettings.getInstance().getApplication().getResources();
                // getIdentifier returns 0 when the resource is missing, after which
                // getDimensionPixelSize throws and the caught exception leaves the height at 0.
                int resourceId = resources.getIdentifier("navigation_bar_height",
                        "dimen", "android");
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            } catch (Exception ex) {
                L.w(ex);
            }
        }
        return navigationBarHeight;
    }

    public static boolean isNavigationBarShow() {
        Context context = EnvironmentSettings.getInstance().getApplication();
        boolean hasNavigationBar = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            // On API 17 and later the bar is inferred from a difference between real and usable
            // height; only heights are compared, so a difference in width alone is not counted.
            hasNavigationBar = realSize.y != size.y;
        } else {
            // On older versions a device with neither a permanent menu key nor a back key is
            // assumed to draw an on-screen bar.
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (!menu && !back) {
                hasNavigationBar = true;
            }
        }
        return hasNavigationBar;
    }

    public static int getRealScreenWidth(Context context) {
        Display display = getDisplay(context);
        if (display != null) {
            Point size = new Point();
            // getRealSize includes system decorations, unlike getWidth and getHeight used by
            // getScreenWidth and getScreenHeight.
            display.getRealSize(size);
            return size.x;
        }
        return 0;
    }

    public static int getRealScreenHeight(Context context) {
        Display display = getDisplay(context);
        if (display != null) {
            Point size = new Point();
            display.getRealSize(size);
            return size.y;
        }
        return 0;
    }

    public static int getRealScreenWidth() {
        return getRealScreenWidth(EnvironmentSettings.getInstance().getApplication());
    }

    public static int getRealScreenHeight() {
        return getRealScreenHeight(EnvironmentSettings.getInstance().getApplication());
    }

    public static int getBigScreenSide() {
        try {
            Display display = getDisplay(EnvironmentSettings.getInstance().getApplication());
            Point size = new Point();
            display.getSize(size);
            // The Throwable catch also covers a null display, so any failure yields 0.
            return Math.max(size.x, size.y);
        } catch (Throwable e) {
            return 0;
        }
    }

    public static int getSmallScreenSide() {
        try {
            Display display = getDisplay(EnvironmentSettings.getInstance().getApplication());
            Point size = new Point();
            display.getSize(size);
            return Math.min(size.x, size.y);
        } catch (Throwable e) {
            return 0;
        }
    }

    public static float getDisplayDensity() {
        //屏幕密度
        if (sDisplayDensity < 0) {
            sDisplayDensity = EnvironmentSettings.getInstance().getApplication().getResources().getDisplayMetrics().density;
        }
        return sDisplayDensity;
    }


    public static String getCpu() {
        String device = Build.HARDWARE;
        // When the hardware name is "qcom", the board name is returned instead.
        if ("qcom".equals(device)) {
            device = Build.BOARD;
        }
        return device;
    }

    /**
     * 获取系统属性值
     *
     * @param key 属性值key
     * @return 返回值value
     */
    public static String getSystemProperty(String key) {
        String value = null;

        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // The hidden SystemProperties.get(String) is called by reflection; it is static, so
            // the target passed to invoke is ignored, and any failure is logged and gives null.
            Method get = clazz.getDeclaredMethod("get", String.class);
            Object valueObj = get.invoke(clazz, key);
            if (valueObj != null) {
                value = valueObj.toString();
            }
        } catch (Exception e) {
            L.e(e);
            value = null;
        }

        return value;
    }

    /**
     * 获得屏幕分辨率
     */
    @SuppressWarnings("deprecation")
    public static String getScreenResolution(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Formatted as width "x" height, e.g. "1080x1920"; any exception returns "0x0".
            return display.getWidth() + "x" + display.getHeight();
        } catch (Exception e) {
            return "0x0";
        }
    }


    @SuppressWarnings("static-access")
    public static String getMacAddress(Context context) {
        try {
            // A non-empty cached value or a finished earlier attempt short-circuits the lookup.
            if (!TextUtils.isEmpty(macAddress) || macAddressReady) {
                return macAddress;
            }
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // From API 23 the address is read from network interfaces, trying wlan0 and then
                // eth0.
                String macAddress = DeviceUtil.getMacAddress("wlan0");
                if (TextUtils.isEmpty(macAddress)) {
                    macAddress = DeviceUtil.getMacAddress("eth0");
                }
                DeviceUtil.macAddressReady = true;
                DeviceUtil.macAddress = macAddress;
            } else {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null && wifi.getConnectionInfo() != null) {
                    DeviceUtil.macAddress = wifi.getConnectionInfo().getMacAddress();
                    // On the older path the ready flag is set only when connection info exists, so
                    // a missing Wi-Fi service is retried on the next call.
                    macAddressReady = true;
                }
            }
            if (TextUtils.isEmpty(DeviceUtil.macAddress)) {
                // Null is normalized to "" so callers get a non-null string.
                DeviceUtil.macAddress = "";
            }
        } catch (Exception e) {
            L.w(e);
            DeviceUtil.macAddressReady = true;
            DeviceUtil.macAddress = "";
        }

        return macAddress;
    }

    /**
     * 根据网卡信息获取本地mac
     */
    private static String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // An empty name matches every interface, so the first one listed is used.
                if (!TextUtils.isEmpty(interfaceName) && !intf.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    // The first matching interface decides the result; a null hardware address
                    // returns "" without checking further interfaces.
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Masking with 0xff gives the unsigned byte, and values below 16 get a leading
                    // zero: the bytes 0x0A and 0xFF become "0a:ff" once the trailing colon is
                    // removed.
                    int tmp = aMac & 0xff;
                    if (tmp / 16 == 0) {
                        buf.append(0);
                    }
                    buf.append(Integer.toHexString(tmp));
                    buf.append(":");
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception e) {
            L.w(e);
        }
        return "";
    }


    @SuppressLint("MissingPermission")
    public static String getDeviceIMEI(Context context) {
        try {
            if (!TextUtils.isEmpty(imei) || imeiReady) {
                return imei;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing permission or telephony service throws; the catch still marks the attempt
            // done, and the value becomes "".
            imei = telephonyManager.getDeviceId();
            imeiReady = true;
        } catch (Throwable e) {

            imeiReady = true;
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        return imei;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceIMSI(Context context) {
        try {
            if (!TextUtils.isEmpty(imsi) || imsiReady) {
                // imsi starts as null, so an unattempted lookup proceeds, and after the attempt it
                // is normalized to "".
                return imsi;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telephonyManager.getSubscriberId();
            imsiReady = true;
        } catch (Throwable e) {

            imsiReady = true;
        }
        if (TextUtils.isEmpty(imsi)) {
            imsi = "";
        }
        return imsi;
    }

    public static String getAndroidId() {
        // Unlike the other identifiers, a null result from Settings is cached and returned as is.
        if (!TextUtils.isEmpty(sAndroidId) || androidIdReady) {
            return sAndroidId;
        }
        try {
            sAndroidId = Settings.System.getString(EnvironmentSettings.getInstance()
                    .getApplication().getContentResolver(), Settings.System.ANDROID_ID);
            androidIdReady = true;
        } catch (Exception e) {
            androidIdReady = true;
        }
        return sAndroidId;
    }

    public static int pxToDp(Context context, int px) {
        // Reads the current density on every call instead of the cache: 100 px at density 3 gives
        // 33.33 + 0.5, so 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5);
    }

    public static boolean isSupportHEVC() {
        // The probe runs once; a false result is cached too, and below API 21 the answer is false
        // without probing.
        if (sSupportHEVC == null) {
            boolean supportHEVC = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);

                    MediaCodecInfo mediaCodecInfoArray[] = mediaCodecList.getCodecInfos();
                    for (MediaCodecInfo mediaCodecInfo : mediaCodecInfoArray) {
                        // Only decoders are checked, and the search stops at the first one listing
                        // "video/hevc" in any letter case.
                        if (mediaCodecInfo != null && !mediaCodecInfo.isEncoder()) {
                            String[] supportedTypes = mediaCodecInfo.getSupportedTypes();
                            if (supportedTypes == null) {
                                continue;
                            }
                            for (String supportedType : supportedTypes) {
                                if (supportedType != null && "video/hevc".equalsIgnoreCase(supportedType)) {
                                    L.d("selectCodec", "SelectCodec : " + mediaCodecInfo.getName());
                                    supportHEVC = true;
                                    break;
                                }
                            }
                            if (supportHEVC) {
                                break;
                            }
                        }
                    }

                } catch (Exception e) {
                    L.w(e);
                }
            }
            sSupportHEVC = supportHEVC;
        }
        return sSupportHEVC;
    }

    public static String getUtdid() {
        // Delegates to the UTDevice library with the application context.
        return UTDevice.getUtdid(EnvironmentSettings.getInstance().getApplication());
    }


}
