/*
 * Classifies the current connection into a NetworkState and stamps it with an extra label and the
 * carrier name. getNetworkState picks a network from ConnectivityManager, classifies it by type
 * and mobile subtype, then fills extra and operator; isNetworkAvailable just compares its result
 * with UNAVAILABLE. System services are cached in static fields on first use, so the first
 * caller's context supplies them.
 */
package com.brivovia.pre.lib.network.ok;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 获取网络连接状态信息
 */
public class NetworkStateManager {
    private static NetworkStateManager mInstance;

    /**
     * Filled lazily from the first context passed to getNetworkState and reused for every later
     * call.
     */
    private static ConnectivityManager sConnectivityManager;
    private static TelephonyManager sTelephonyManager;

    private static final String TAG = "Net";

    private NetworkStateManager() {

    }

    /**
     * Prefers the network's extra info and falls back to its subtype name when that is null.
     */
    private static String getExtra(NetworkInfo networkInfo) {
        String extra = networkInfo.getExtraInfo();
        return extra == null ? networkInfo.getSubtypeName() : extra;
    }

    public static NetworkState getNetworkState(Context context) {

        NetworkState state = null;
        NetworkInfo activeNetworkInfo = null;
        try {
            if (sConnectivityManager == null) {
                sConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            }

            activeNetworkInfo = sConnectivityManager
                    .getActiveNetworkInfo();
            // With no active network, an available Wi-Fi network wins over an available mobile
            // one; if neither is available, state stays null and ends as UNAVAILABLE.
            if (activeNetworkInfo == null) {
                NetworkInfo wifi = sConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = sConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifi != null && wifi.isAvailable()) {
                    activeNetworkInfo = wifi;
                } else if (mobile != null && mobile.isAvailable()) {
                    activeNetworkInfo = mobile;
                }
            }

            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.isConnectedOrConnecting()
                        || activeNetworkInfo.isRoaming()) {
                    if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        state = NetworkState.WIFI;

                    } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // Subtypes up to NETWORK_TYPE_CDMA count as 2G, split into NET_2G_WAP when
                        // the extra info contains "wap"; higher subtypes start as 3G.
                        if (activeNetworkInfo.getSubtype() <= TelephonyManager.NETWORK_TYPE_CDMA) {
                            if (isWapConnection(activeNetworkInfo.getExtraInfo())) {
                                state = NetworkState.NET_2G_WAP;
                            } else {
                                state = NetworkState.NET_2G;
                            }
                        } else {
                            state = NetworkState.NET_3G;
                        }

                        // A separate TelephonyManager lookup upgrades 3G to 4G only when the phone
                        // reports NETWORK_TYPE_LTE.
                        if (activeNetworkInfo.getSubtype() > TelephonyManager.NETWORK_TYPE_CDMA) {
                            TelephonyManager tm = (TelephonyManager) context
                                    .getSystemService(Context.TELEPHONY_SERVICE);
                            if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                                state = NetworkState.NET_4G;
                            }
                        }
                    } else {
                        // Connected types other than Wi-Fi and mobile are reported as WIFI.
                        state = NetworkState.WIFI;
                    }
                }
            }
        } catch (Exception e) {
            // A failure during detection is only logged, leaving whatever state was assigned
            // before it.
            Log.w(TAG,e);
        }

        if (state == null) {
            state = NetworkState.UNAVAILABLE;
        }

        // WIFI gets the fixed extra "wifi"; other states take the chosen network's label, and
        // UNAVAILABLE with no network is given no extra here.
        if (state == NetworkState.WIFI) {
            state.setExtra("wifi");
        } else if (activeNetworkInfo != null) {
            state.setExtra(getExtra(activeNetworkInfo));
        }

        if (sTelephonyManager == null) {
            sTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }

        String netOperator = null;
        try {
            netOperator = sTelephonyManager.getNetworkOperatorName();
        }catch (Exception e){
            Log.w(TAG,e);
        }
        // A missing or empty carrier name, or one whose lookup threw, becomes "unknown".
        if (netOperator == null || netOperator.length() == 0) {
            state.setOperator("unknown");

        } else {
            state.setOperator(netOperator);
        }

        return state;
    }

    /**
     * Runs the full detection, including the carrier lookup, just to compare against UNAVAILABLE.
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkStateManager.getNetworkState(context) != NetworkState.UNAVAILABLE;
    }

    private static boolean isWapConnection(String wapname) {
        return wapname != null && wapname.contains("wap");
    }

    /**
     * Creates the single instance once under the class lock; the constructor sets nothing.
     */
    public static synchronized void startListen() {
        if (mInstance == null) {
            mInstance = new NetworkStateManager();
        }
    }

}
