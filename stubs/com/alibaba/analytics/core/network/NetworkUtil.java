// Stand-in for the UT analytics SDK's com.alibaba.analytics.core.network.NetworkUtil (outside SDK,
// not served): the kind of the active network, read from Android's ConnectivityManager.
package com.alibaba.analytics.core.network;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class NetworkUtil {

    /** "Wi-Fi", "Mobile" or "Unknown" for the process's application. */
    public static String getNetworkType() {
        NetworkCapabilities caps = capabilities(ActivityThread.currentApplication());
        if (caps == null) {
            return "Unknown";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "Wi-Fi";
        }
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "Mobile" : "Unknown";
    }

    public static boolean isWifi(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    private static NetworkCapabilities capabilities(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
    }
}
