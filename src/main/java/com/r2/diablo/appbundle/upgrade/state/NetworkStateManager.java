/*
 * Classifies the device's current connection into a NetworkState (Wi-Fi, 2G or 2G WAP, 3G, 4G, 5G
 * or UNAVAILABLE) and answers related questions about Wi-Fi, mobile data, the SIM operator and
 * whether an outside host answers a ping. getNetworkState reads ConnectivityManager's active
 * network and falls back to any available Wi-Fi or mobile network. For newer mobile subtypes it
 * asks TelephonyManager for the radio type, then stamps the chosen state with an extra string and
 * the operator name. The two system managers are cached in static fields on the first successful
 * lookup and reused by every method that goes through the getters. Most failures are swallowed and
 * reported as false, "" or UNAVAILABLE rather than thrown.
 */
package com.r2.diablo.appbundle.upgrade.state;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.r2.diablo.arch.component.networkbase.core.NetworkState;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * 获取网络状态
 */
public class NetworkStateManager {

    /**
     * 网络状态改变
     */
    public static final String NETWORK_STATE_CHANGED = "network_state_changed";

    /**
     * Lazily filled by getTelephonyManager and getConnectivityManager from the first context
     * passed in, then reused for every later call whatever context those calls pass.
     */
    private static TelephonyManager sTelephonyManager;
    private static ConnectivityManager sConnectivityManager;

    /**
     * Radio type value that getNetworkStateFromSystem maps to NET_5G; it is declared here rather
     * than taken from TelephonyManager.
     */
    private static final int NETWORK_TYPE_NR = 0x14;

    private NetworkStateManager() {

    }

    @Nullable
    private static ConnectivityManager getConnectivityManager(Context context) {
        // Only a null field triggers the lookup, so a failed or null lookup is retried on the next
        // call, while a successful one is kept for as long as the class is loaded.
        if (sConnectivityManager == null) {
            try {
                sConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
                // ignore
            }
        }
        return sConnectivityManager;
    }

    /**
     * 获取数据包开关状态，开启后{@code true},否则{@code false}
     *
     * @param context 上下文对象
     * @return 获取数据包开关状态，开启后{@code true},否则{@code false}
     */
    public static boolean getDataEnabled(Context context) {
        boolean enabled = false;
        try {
            TelephonyManager services = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (services != null) {
                // getDataEnabled is found by reflection on the manager's runtime class; a missing
                // or inaccessible method, or a throwing call, leaves enabled at false, so false
                // also means the state could not be read.
                Method method = services.getClass().getDeclaredMethod("getDataEnabled");
                enabled = (boolean) method.invoke(services);
            }
        } catch (Exception e) {
            // ignore
        }
        return enabled;
    }

    private static String getExtra(NetworkInfo networkInfo) {
        String extraInfo = networkInfo.getExtraInfo();
        // Falls back to the subtype name when extra info is null; the result is null if both are
        // null.
        return extraInfo == null ? networkInfo.getSubtypeName() : extraInfo;
    }

    /**
     * 根据 SIM 卡信息获取当前运营商的名称
     *
     * @param context 上下文对象
     * @return 运营商的名称
     */
    public static String getNetworkOperatorName(Context context) {
        //先判断有没有sim卡，如果没有sim卡直接返回空字符
        if (!hasSim(context)) {
            return "";
        }

        // Taken from getSystemService rather than the cached manager; hasSim has already confirmed
        // that a manager exists and that the SIM operator code is non-empty.
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        // getSimOperator gives the SIM's MCC+MNC code; only the listed codes map to a name, and
        // any other non-empty code falls through to "unknown".
        String operator = telephonyManager.getSimOperator();

        //判断运营商信息
        if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
            //中国联通
            return "中国联通";
        } else if ("46000".equals(operator) || "46002".equals(operator) || "46004".equals(operator) || "46007".equals(operator)) {
            //中国移动
            return "中国移动";
        } else if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
            //中国电信
            return "中国电信";
        }

        return "unknown";
    }

    /**
     * 获取当前网络状态
     *
     * @return 网络状态
     */
    public static NetworkState getNetworkState() {
        // Uses the application context held by EnvironmentSettings, so callers need no context of
        // their own.
        return getNetworkState(EnvironmentSettings.getInstance().getApplication());
    }

    private static NetworkState getNetworkState(Context context) {
        NetworkInfo networkInfo = null;
        NetworkState networkState = null;
        try {
            ConnectivityManager connectivityManager = getConnectivityManager(context);
            // A null manager makes this throw; the catch below then leaves networkState null,
            // which becomes UNAVAILABLE.
            networkInfo = connectivityManager.getActiveNetworkInfo();
            // With no default network, an available Wi-Fi network is preferred over mobile; if
            // neither is available, networkInfo stays null.
            if (networkInfo == null) {
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifiInfo != null && wifiInfo.isAvailable()) {
                    networkInfo = wifiInfo;
                } else if (mobileInfo != null && mobileInfo.isAvailable()) {
                    networkInfo = mobileInfo;
                }
            }
            // A network counts if it is connected, connecting or roaming, so a roaming but
            // disconnected network is still classified.
            if (networkInfo != null && (networkInfo.isConnectedOrConnecting() || networkInfo.isRoaming())) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkState = NetworkState.WIFI;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Subtypes numbered up to NETWORK_TYPE_CDMA are bucketed as 2G without asking
                    // the radio. For example, EDGE (2) <= CDMA (4) gives NET_2G, or NET_2G_WAP
                    // when the extra info contains "wap". Higher subtypes go through
                    // getNetworkStateFromSystem.
                    if (networkInfo.getSubtype() <= TelephonyManager.NETWORK_TYPE_CDMA) {
                        if (isWapConnection(networkInfo.getExtraInfo())) {
                            networkState = NetworkState.NET_2G_WAP;
                        } else {
                            networkState = NetworkState.NET_2G;
                        }
                    } else {
                        networkState = getNetworkStateFromSystem(context);
                    }
                } else {
                    // Any other connection type, such as Ethernet, is reported as WIFI.
                    networkState = NetworkState.WIFI;
                }
            }
        } catch (Exception e) {
        }
        // Reached when there is no usable network, when the network is neither connected nor
        // roaming, or when an exception was swallowed above.
        if (networkState == null) {
            networkState = NetworkState.UNAVAILABLE;
        }

        // WIFI always gets the literal extra "wifi"; any other state, UNAVAILABLE included, takes
        // getExtra from the chosen networkInfo, and gets no extra set when networkInfo is null.
        if (networkState == NetworkState.WIFI) {
            networkState.setExtra("wifi");
        } else if (networkInfo != null) {
            networkState.setExtra(getExtra(networkInfo));
        }
        NetworkState temp = networkState;
        try {
            // This is the registered network's operator name, not the SIM's. A null manager throws
            // into the catch, and a null or empty name becomes "unknown".
            String operator = getTelephonyManager(context).getNetworkOperatorName();
            if (operator == null || operator.length() == 0) {
                temp.setOperator("unknown");
            } else {
                temp.setOperator(operator);
            }
        } catch (Exception e) {
            temp.setOperator("unknown");
        }
        return temp;
    }

    private static NetworkState getNetworkStateFromSystem(Context context) {
        NetworkState networkState;
        // Reached only for mobile networks whose subtype is above NETWORK_TYPE_CDMA; a null cached
        // manager throws here, and getNetworkState's catch turns that into UNAVAILABLE.
        int networkType = getTelephonyManager(context).getNetworkType();

        switch (networkType) {
            case NETWORK_TYPE_NR: // 5g
                networkState = NetworkState.NET_5G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE: // 4G
            // IWLAN, mobile data carried over Wi-Fi, is grouped with LTE as NET_4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                networkState = NetworkState.NET_4G;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA: //3G
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                networkState = NetworkState.NET_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS: //2G
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                networkState = NetworkState.NET_2G;
                break;
            default:
                // Unlisted values, NETWORK_TYPE_UNKNOWN included, yield UNAVAILABLE even for a
                // mobile network judged connected above, so isNetworkAvailable then returns false.
                networkState = NetworkState.UNAVAILABLE;
                break;
        }
        return networkState;
    }

    @Nullable
    private static TelephonyManager getTelephonyManager(Context context) {
        // Same lazy caching as getConnectivityManager; hasSim treats a null result as no SIM, and
        // getNetworkState reaches its catch.
        if (sTelephonyManager == null) {
            try {
                sTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                // ignore
            }
        }
        return sTelephonyManager;
    }

    /**
     * 判断WIFI是否开启
     *
     * @param context 上下文对象
     * @return {@code true} 开启，{@code false}未开启
     */
    public static boolean getWifiEnabled(Context context) {
        boolean result = false;
        try {
            // Looked up from the application context; a null service or any exception leaves the
            // result false, which reads as disabled.
            WifiManager services = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (services != null) {
                result = services.isWifiEnabled();
            }
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    /**
     * 判断设备是否有SIM卡服务
     *
     * @param context 上下文对象
     * @return {@code true} 存在，{@code false}不存在
     */
    private static boolean hasSim(Context context) {
        //获取手机服务信息
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) {
            return false;
        }

        //获取运营商信息
        String simOperator = telephonyManager.getSimOperator();
        // Any non-empty SIM operator code counts as a SIM being present, whatever its value.
        if (TextUtils.isEmpty(simOperator)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 当前网络是否可用
     *
     * @return {@code true}对应的网络服务可用，否则{@code false}
     */
    public static boolean isNetworkAvailable() {
        // Runs the full classification on each call; only UNAVAILABLE counts as offline, so a
        // Wi-Fi or 2G state with no real internet access still returns true.
        return getNetworkState(EnvironmentSettings.getInstance().getApplication()) != NetworkState.UNAVAILABLE;
    }

    private static boolean isWapConnection(String extraInfo) {
        // Case-sensitive substring test: "net.wap" matches but "NET.WAP" does not, and null extra
        // info is never WAP.
        return extraInfo != null && extraInfo.contains("wap");
    }

    /**
     * WIFI连接是否已连接
     *
     * @param context 上下文对象
     * @return 当前活动网络为WIFI时{@code true},否则{@code false}
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Only the active network's type is checked, so an active Wi-Fi network returns true
            // without a separate connected check; a null manager or no active network gives false.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * 测试外网是否可以联通
     *
     * @return 是否联通
     */
    public static boolean pingOnline() {
        Runtime runtime = Runtime.getRuntime();
        String url = "www.online-check.example";
        Process process = null;
        try {
            // Runs the system ping binary for one echo request with a one-second deadline (-c 1 -w
            // 1), and exit status 0 means a reply arrived. waitFor blocks the calling thread until
            // ping exits.
            process = runtime.exec("ping -c 1 -w 1 " + url);
            int status = process.waitFor();
            return status == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A failure to start the process, or an interrupted wait, is printed and reported as
        // offline.
        return false;
    }
}
