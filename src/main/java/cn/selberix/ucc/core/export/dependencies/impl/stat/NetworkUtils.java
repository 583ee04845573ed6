/*
 * Classifies the active network for logs and returns an enum whose getName gives the lowercase
 * label.
 */
package cn.selberix.ucc.core.export.dependencies.impl.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on, as logs name it.
 */
public final class NetworkUtils {

    public enum NetworkType {
        NONE("none"),
        WIFI("wifi"),
        MOBILE("mobile"),
        OTHER("other");

        private final String name;

        NetworkType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private NetworkUtils() {
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network, or a network that is not yet connected
        // all count as NONE.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Only Wi-Fi and mobile get their own value; every other connection type, such as
        // Ethernet, maps to OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            default:
                return NetworkType.OTHER;
        }
    }
}
