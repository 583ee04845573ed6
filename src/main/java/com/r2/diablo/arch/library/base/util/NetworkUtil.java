/*
 * Reports the device's network state in several forms: numeric class codes and their names,
 * access-point strings, connectivity flags and a carrier code. Most queries start from
 * getActiveNetworkInfo, which uses the application held by EnvironmentSettings and falls back to
 * any connected network. getNetworkClassImpl turns that network into a class code, getNetworkClass
 * limits it to the known codes, and getNetworkClassName turns it into text. getNetworkType takes a
 * Context instead and reads the radio type from TelephonyManager, so for the same connection its
 * result can differ from the class code. Failures are caught and turned into no-network, unknown,
 * false or zero rather than thrown.
 */
package com.r2.diablo.arch.library.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.log.L;

public class NetworkUtil {

    /**
     * 未获取到网络
     */
    public static final int NETWORK_CLASS_NO_NETWORK = -1;

    /**
     * Each NAME constant is the text getNetworkClassName returns for the matching class code; the
     * NO_NETWORK and UNKNOWN names are just their codes written as strings.
     */
    public static final String NETWORK_CLASS_NAME_NO_NETWORK = "-1";

    public static final int NETWORK_CLASS_UNKNOWN = 0;

    public static final String NETWORK_CLASS_NAME_UNKNOWN = "0";

    /**
     * Prefix for a raw subtype that matches no class, so subtype 99 is reported as UNKNOWN99.
     */
    public static final String NETWORK_CLASS_NAME_UNKNOWN_PREFIX = "UNKNOWN";

    public static final int NETWORK_CLASS_2G = 1;

    public static final String NETWORK_CLASS_NAME_2G = "2G";

    public static final int NETWORK_CLASS_2_5G = 2;

    public static final String NETWORK_CLASS_NAME_2_5G = "2.5G";

    public static final int NETWORK_CLASS_2_75G = 3;

    public static final String NETWORK_CLASS_NAME_2_75G = "2.75G";

    public static final int NETWORK_CLASS_3G = 4;

    public static final String NETWORK_CLASS_NAME_3G = "3G";

    /**
     * Class codes are not ordered by generation: WIFI is 5, 4G is 6 and 5G is 7. Compare them only
     * for equality, never with less-than or greater-than.
     */
    public static final int NETWORK_CLASS_4G = 6;

    public static final String NETWORK_CLASS_NAME_4G = "4G";

    public static final int NETWORK_CLASS_5G = 7;

    public static final String NETWORK_CLASS_NAME_5G = "5G";


    public static final int NETWORK_CLASS_WIFI = 5;

    public static final String NETWORK_CLASS_NAME_WIFI = "WIFI";

    /**
     * Private copies of TelephonyManager subtype values, used in the switch statements below next
     * to the library constants.
     */
    private static final int NETWORK_TYPE_EVDO_B = 12;

    private static final int NETWORK_TYPE_EHRPD = 14;

    private static final int NETWORK_TYPE_LTE = 13;

    private static final int NETWORK_TYPE_HSPAP = 15;

    private static final int NETWORK_TYPE_GSM = 16;

    private static final int NETWORK_TYPE_TD_SCDMA = 17;

    private static final int NETWORK_TYPE_IWLAN = 18;

    /**
     * Access-point strings returned by getNetworkType; unknown also marks every failure path
     * there.
     */
    private static final String NETWORK_ACCESS_POINT_UNKNOWN = "unknown";

    private static final String NETWORK_ACCESS_POINT_NONE = "no_network";

    private static final String NETWORK_ACCESS_POINT_WIFI = "wifi";

    /**
     * Codes returned by getProviderType. Code 0 is also its result when the subscriber ID is
     * missing or reading it fails.
     */
    public static final int NETWORK_PROVIDER_TYPE_UNKNOWN = 0; // 未知

    public static final int NETWORK_PROVIDER_TYPE_CHINAMOBILE = 1; // 中国移动

    public static final int NETWORK_PROVIDER_TYPE_CHINATELECOM = 2; // 中国电信

    public static final int NETWORK_PROVIDER_TYPE_CHINAUNICOM = 3; // 中国联通

    /**
     * Returns the active network if it is connected, otherwise the first connected entry from
     * getAllNetworkInfo. Returns null when nothing is connected or any step throws.
     */
    public static NetworkInfo getActiveNetworkInfo() {
        NetworkInfo info = null;
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) EnvironmentSettings.getInstance().getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                Log.w("ConnectivityStatus", "isQuickNet,ConnectivityManager==null");
                return null;
            }
            info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                boolean connected;
                try {
                    connected = info.isConnected();
                } catch (Exception e) {
                    // 无法判断连接状态时仍返回当前网络
                    L.w(e);
                    return info;
                }
                if (connected) {
                    return info;
                }
            }
            // Reached when there is no active network or it is not connected. Every known network
            // is then scanned in order and the first connected one wins.
            info = null;
            NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i] != null) {
                        if (infos[i].isConnected()) {
                            return infos[i];
                        }
                    }
                }
            }
        } catch (Exception e) {
            L.w(e);
        }
        return null;
    }

    /**
     * Passes through only the listed class codes; any other value from getNetworkClassImpl, such
     * as a raw subtype 99, becomes NETWORK_CLASS_UNKNOWN.
     */
    public static int getNetworkClass() {
        int state = getNetworkClassImpl();
        switch (state) {
            case NETWORK_CLASS_NO_NETWORK:
            case NETWORK_CLASS_2G:
            case NETWORK_CLASS_2_5G:
            case NETWORK_CLASS_2_75G:
            case NETWORK_CLASS_3G:
            case NETWORK_CLASS_WIFI:
            case NETWORK_CLASS_4G:
            case NETWORK_CLASS_5G:
                return state;
        }
        return NETWORK_CLASS_UNKNOWN;
    }

    /**
     * Maps the network to a class code: null becomes NO_NETWORK, Wi-Fi becomes WIFI, and mobile
     * subtypes are grouped by generation. A subtype missing from the switch is returned unchanged,
     * which is why callers must filter it or add a prefix to it.
     */
    private static int getNetworkClassImpl() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null) {
            return NETWORK_CLASS_NO_NETWORK;
        }

        // Only TYPE_WIFI is checked here; other non-mobile types such as Ethernet fall through to
        // the subtype switch.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_CLASS_WIFI;
        }

        int state = info.getSubtype();
        switch (state) {
            // GPRS is rated 2.5G here and EDGE and 1xRTT 2.75G, while getNetworkType4G calls all
            // three 2G.
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NETWORK_CLASS_2_5G;
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NETWORK_CLASS_2_75G;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case NETWORK_TYPE_GSM:
                return NETWORK_CLASS_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
            case NETWORK_TYPE_TD_SCDMA:
                return NETWORK_CLASS_3G;
            // IWLAN counts as 4G here, while getNetworkType4G has no case for it and reports
            // other.
            case NETWORK_TYPE_LTE:
            case NETWORK_TYPE_IWLAN:
                return NETWORK_CLASS_4G;
            // 20 即 NETWORK_TYPE_NR
            case 20:
                return NETWORK_CLASS_5G;
        }
        return state;
    }

    /**
     * Names the raw class code, not the limited one, so an unmapped subtype shows its number: 99
     * gives UNKNOWN99, where getNetworkClass would give 0.
     */
    public static String getNetworkClassName() {
        int state = getNetworkClassImpl();
        switch (state) {
            case NETWORK_CLASS_NO_NETWORK:
                return NETWORK_CLASS_NAME_NO_NETWORK;
            case NETWORK_CLASS_2G:
                return NETWORK_CLASS_NAME_2G;
            case NETWORK_CLASS_2_5G:
                return NETWORK_CLASS_NAME_2_5G;
            case NETWORK_CLASS_2_75G:
                return NETWORK_CLASS_NAME_2_75G;
            case NETWORK_CLASS_3G:
                return NETWORK_CLASS_NAME_3G;
            case NETWORK_CLASS_WIFI:
                return NETWORK_CLASS_NAME_WIFI;
            case NETWORK_CLASS_4G:
                return NETWORK_CLASS_NAME_4G;
            case NETWORK_CLASS_5G:
                return NETWORK_CLASS_NAME_5G;
            case NETWORK_CLASS_UNKNOWN:
                return NETWORK_CLASS_NAME_UNKNOWN;
        }
        return NETWORK_CLASS_NAME_UNKNOWN_PREFIX + state;
    }

    /**
     * Any exception that escapes getNetworkType4G is swallowed and reported as unknown.
     */
    public static String getNetworkType(Context context) {
        try {
            return getNetworkType4G(context);
        } catch (Exception e) {

        }
        return NETWORK_ACCESS_POINT_UNKNOWN;
    }

    /**
     * Uses the given Context rather than the application context. Wi-Fi and Ethernet both report
     * wifi. For mobile it reads TelephonyManager.getNetworkType rather than the active NetworkInfo
     * subtype and maps it to a NetworkType label. An unlisted type gives other; unknown is
     * returned when a service or the active network is missing or a call throws.
     */
    private static String getNetworkType4G(Context context) {
        ConnectivityManager connectivity = null;
        try {
            connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return NETWORK_ACCESS_POINT_UNKNOWN;
            }
        } catch (Exception e) {
            Log.d(NetworkUtil.class.getSimpleName(), e.getMessage());
            return NETWORK_ACCESS_POINT_UNKNOWN;
        }
        NetworkInfo info;
        try {
            info = connectivity.getActiveNetworkInfo();
        } catch (Exception e) {
            return NETWORK_ACCESS_POINT_UNKNOWN;
        }
        if (info == null) {
            return NETWORK_ACCESS_POINT_UNKNOWN;
        }
        int myType = 0;
        try {
            if (info.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
                return NETWORK_ACCESS_POINT_WIFI;
            }
            if (info.getType() == android.net.ConnectivityManager.TYPE_ETHERNET) {
                return NETWORK_ACCESS_POINT_WIFI;
            }
            // A null TelephonyManager throws on the next line, ends in the catch below and gives
            // unknown.
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            myType = tm.getNetworkType();
            switch (myType) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case NETWORK_TYPE_EVDO_B:
                case NETWORK_TYPE_HSPAP:
                case NETWORK_TYPE_EHRPD:
                case NETWORK_TYPE_TD_SCDMA:
                    return NetworkType.NET_3G;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return NetworkType.NET_2G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NetworkType.NET_4G;
                // 20 即 NETWORK_TYPE_NR
                case 20:
                    return NetworkType.NET_5G;
                // This fallback, other, has the same value as NetworkType.NETWORK_MOBILE.
                default:
                    Log.d(NetworkUtil.class.getSimpleName(), "getNetworkType returns a unknown value:" + myType);
                    return "other";
            }
        } catch (Exception e) {
            Log.d(NetworkUtil.class.getSimpleName(), e.getMessage());
        }
        return NETWORK_ACCESS_POINT_UNKNOWN;
    }

    /**
     * Delegates directly to getNetworkClassName; nothing is cached.
     */
    public static String getTempNetworkClassName() {
        return getNetworkClassName();
    }

    /**
     * False only when getNetworkType reports unknown. Among the strings it can return, only
     * unknown is a suffix of unknown, so wifi, other and the generation labels all count as valid.
     */
    public static boolean isAvalidNetSetting(Context context) {
        try {
            String networkType = getNetworkType(context);
            if (NETWORK_ACCESS_POINT_UNKNOWN.endsWith(networkType)) {
                return false;
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Checks isAvailable on the Context's active network, without the fallback scan. A null
     * context, a missing service or an exception gives false.
     */
    public static boolean isNetworkConected(Context context) {
        boolean flag = false;
        if (context == null) {
            return flag;
        }
        try {
            ConnectivityManager conn = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo != null) {
                flag = networkInfo.isAvailable();
            }
        } catch (Exception e) {

        }
        return flag;
    }

    /**
     * True when getActiveNetworkInfo finds any connected network, including one found by its
     * fallback scan, so the result can differ from isNetworkConected.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null;
    }

    /**
     * Classifies the carrier by the prefix of the subscriber ID into the NETWORK_PROVIDER_TYPE
     * codes: the first two prefixes give 1, the next gives 3 and the last gives 2. Any other
     * prefix, a null ID, a missing service or an exception such as a denied permission leaves 0.
     */
    public static int getProviderType(Context context) {
        int type = 0;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String phoneImsi = tm.getSubscriberId();
            if (phoneImsi == null) {
                return 0;
            }
            if (phoneImsi.startsWith("46000") || phoneImsi.startsWith("46002")) {
                type = 1;
            } else if (phoneImsi.startsWith("46001")) {
                type = 3;
            } else if (phoneImsi.startsWith("46003")) {
                type = 2;
            }

        } catch (Exception e) {

        }
        return type;
    }

    /**
     * String labels returned by getNetworkType, plus integer codes for network kinds.
     * NETWORK_MOBILE has the same value as the other fallback.
     */
    public static class NetworkType {

        public static final String UNKNOWN = "unknown";

        public static final String NET_5G = "5G";

        public static final String NET_4G = "4G";

        public static final String NET_3G = "3G";

        public static final String NET_2G = "2G";

        public static final String NET_2G_CMNET = "cmnet";

        public static final String NET_2G_CMWAP = "cmwap";

        public static final String WIFI = "wifi";

        public static final String NETWORK_MOBILE = "other";

        public static final int NET_OTHER_INT = 0;

        public static final int NET_4G_INT = 1;

        public static final int NET_WIFI_INT = 2;

        public static final int NET_3G_INT = 3;

        public static final int NET_2G_INT = 4;

    }

    /**
     * Looks only at the type of the active network, taken from the application context, without
     * the fallback scan that isWifiNetwork relies on.
     */
    public static boolean isWifiConnectioned(Context context) {

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) EnvironmentSettings.getInstance().getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Exception e) {
            L.w(e);
        }

        return false;
    }

    /**
     * Goes through getActiveNetworkInfo, so a connected Wi-Fi network found by the fallback scan
     * also counts here, unlike in isWifiConnectioned.
     */
    public static boolean isWifiNetwork() {
        return getNetworkClass() == NETWORK_CLASS_WIFI;
    }

}
