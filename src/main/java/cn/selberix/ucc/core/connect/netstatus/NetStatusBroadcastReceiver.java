/*
 * Turns connectivity broadcasts into NetStatusListener calls. Each CONNECTIVITY_ACTION intent is
 * reduced by checkNetworkStatus to disconnected, connected or unchanged by comparing the active
 * network's type, subtype and connected flag with the values kept from the previous broadcast, so
 * repeats for the same network produce no callback. Disconnected leads to onNetDisConnect and
 * connected to onNetConnect; any exception while handling is logged and swallowed.
 */
package cn.selberix.ucc.core.connect.netstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.selberix.ucc.tools.log.LogDelegate;

/**
 * 监听网络连接状态变化, 并通知 {@link NetStatusListener}
 */
public class NetStatusBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "[ucc]NetStatusBroadcas";
    /**
     * Results of checkNetworkStatus; only the first two reach the listener.
     */
    private static final int STATUS_DISCONNECTED = 0;
    private static final int STATUS_CONNECTED = 1;
    private static final int STATUS_UNCHANGED = 2;
    private final NetStatusListener listener;

    public NetStatusBroadcastReceiver(NetStatusListener l) {
        this.lastConnected = null;
        this.lastType = -1;
        this.lastSubtype = -1;
        this.listener = l;
    }

    /**
     * -1 and null mean no broadcast has been seen yet, which makes the next check count as new
     * whatever its values.
     */
    private int lastType = -1;
    private int lastSubtype = -1;
    private Boolean lastConnected = null;

    /**
     * 检查当前的网络状态
     */
    private int checkNetworkStatus(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net;


        // A failing getActiveNetworkInfo call is logged and treated like having no active network.
        try {
            net = connManager.getActiveNetworkInfo();
        } catch (Throwable ex) {
            LogDelegate.errorWithThrowable(TAG, ex.getMessage(), ex);
            net = null;
        }

        // No active network counts as disconnected and records lastConnected false but keeps
        // lastType and lastSubtype, so a later connected network with the same type and subtype
        // still differs and is reported.
        if (net == null) {
            lastConnected = false;
            return STATUS_DISCONNECTED;
        }

        boolean available = net.isAvailable();
        boolean connected = net.isConnected();

        int type = net.getType();
        int subType = net.getSubtype();

        String extraInfo = net.getExtraInfo();

        // Comparison starts only once all three values are set; two broadcasts in a row with the
        // same type, subtype and connected flag return unchanged the second time.
        if (lastType != -1 && lastSubtype != -1 && lastConnected != null) {
            if (lastConnected == connected && lastType == type && lastSubtype == subType) {
                LogDelegate.info(TAG, " Old connectivity broadcast！");
                return STATUS_UNCHANGED;
            }
        } else {
            LogDelegate.info(TAG, " New connectivity broadcast！");
        }

        // The stored values are updated before returning, so the next broadcast is compared
        // against this one.
        lastConnected = connected;
        lastType = type;
        lastSubtype = subType;

        NetworkInfo.DetailedState socketInfo = net.getDetailedState();
        LogDelegate.debug(TAG, " type=[" + type + "] subType=[" + subType + "]  available=[" + available + "] connected=[" + connected + "] " +
                "detailedState=[" + socketInfo + "] extraInfo=[" + extraInfo + "]");
        LogDelegate.debug(TAG, " activeNetworkInfo hashcode=" + net.hashCode() + "  activeNetworkInfo = [" + net.toString() + "]\n\n\n");
        return connected ? STATUS_CONNECTED : STATUS_DISCONNECTED;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        try {
            if (intent == null) return;
            // 监控处理
            LogDelegate.info("monitor", "onReceive at: %s, Intent: %s", getClass().getName(), intent);


            // 网络动作
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                int status = checkNetworkStatus(ctx);

                if (status == STATUS_DISCONNECTED) {
                    LogDelegate.debug(TAG, "网络断开");
                    this.listener.onNetDisConnect();
                } else if (status == STATUS_CONNECTED) {
                    if (lastConnected) {
                        LogDelegate.debug(TAG, "网络连上");
                        this.listener.onNetConnect();
                    } else {
                        LogDelegate.debug(TAG, "网络断开");
                        this.listener.onNetDisConnect();
                    }
                }
            }
        } catch (Throwable ex) {
            LogDelegate.errorWithThrowable(TAG, "onReceive exception: ", ex);
        }
    }

}
