/*
 * Chooses how long to wait before reconnecting, based on the failure reason and on whether Android
 * reports an available network. Three mutable delays, one each for refused or connector-fetch
 * failures, token failures and connect failures, each double per call up to their own cap.
 * onConnected resets all three together.
 */
package cn.selberix.ucc.core.export.dependencies.impl;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.selberix.ucc.core.export.constants.Reason;
import cn.selberix.ucc.core.export.dependencies.ReconnectStrategy;

public class ReconnectBackoffPolicy implements ReconnectStrategy {

    private static final long DEFAULT_REFUSED_MAX_DELAY = 60000;
    private static final long DEFAULT_TOKEN_MAX_DELAY = 60000;
    private static final long DEFAULT_CONNECT_MAX_DELAY = 60000;
    private static final long DEFAULT_REFUSED_INITIAL_DELAY = 2000;
    private static final long DEFAULT_TOKEN_INITIAL_DELAY = 2000;
    private static final long DEFAULT_CONNECT_INITIAL_DELAY = 2000;

    /**
     * Null if the system service is unavailable, in which case the network is treated as down.
     */
    private final ConnectivityManager connectivityManager;
    private final long refusedMaxDelay;
    private final long tokenMaxDelay;
    private final long connectMaxDelay;
    private final long refusedInitialDelay;
    private final long tokenInitialDelay;
    private final long connectInitialDelay;
    /**
     * The next delay to hand out for each reason group; it starts at the initial delay and only
     * grows until onConnected.
     */
    private long refusedDelay;
    private long tokenDelay;
    private long connectDelay;


    private boolean isNetworkAvailable() {
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public ReconnectBackoffPolicy(Application application, long refusedMaxDelay, long tokenMaxDelay, long connectMaxDelay, long refusedInitialDelay,
                                  long tokenInitialDelay, long connectInitialDelay) {
        this.connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.refusedMaxDelay = refusedMaxDelay;
        this.tokenMaxDelay = tokenMaxDelay;
        this.connectMaxDelay = connectMaxDelay;
        this.refusedInitialDelay = refusedInitialDelay;
        this.tokenInitialDelay = tokenInitialDelay;
        this.connectInitialDelay = connectInitialDelay;
        this.refusedDelay = refusedInitialDelay;
        this.tokenDelay = tokenInitialDelay;
        this.connectDelay = connectInitialDelay;
    }

    public ReconnectBackoffPolicy(Application application) {
        this(application, DEFAULT_REFUSED_MAX_DELAY, DEFAULT_TOKEN_MAX_DELAY, DEFAULT_CONNECT_MAX_DELAY, DEFAULT_REFUSED_INITIAL_DELAY, DEFAULT_TOKEN_INITIAL_DELAY, DEFAULT_CONNECT_INITIAL_DELAY);
    }


    @Override
    public long getReconnectDelay(Reason reason) {
        if (!isNetworkAvailable()) {
            // Without a network a fixed 30000 is returned and none of the backoff delays advance.
            return 30000;
        }
        // Connector-fetch failures and refused connections share one delay, so alternating between
        // them keeps doubling the same value.
        if (Reason.FETCH_CONNECTOR_FAIL.equals(reason) || Reason.CONNECT_REFUSED.equals(reason)) {
            long delay = refusedDelay;
            // Doubling stops once the delay is above half the cap, which also keeps the shift from
            // passing the cap: with defaults the calls return 2000, 4000, 8000, 16000, 32000, then
            // 60000 each time, because 32000 exceeds 30000.
            if (delay > (refusedMaxDelay >>> 1)) {
                refusedDelay = refusedMaxDelay;
            } else {
                refusedDelay = (delay << 1);
            }
            return delay;
        } else if (Reason.FETCH_TOKEN_FAIL.equals(reason)) {
            long delay = tokenDelay;
            if (delay > (tokenMaxDelay >>> 1)) {
                tokenDelay = tokenMaxDelay;
            } else {
                tokenDelay = (delay << 1);
            }
            return delay;
        } else if (Reason.CONNECT_FAIL.equals(reason)) {
            long delay = connectDelay;
            if (delay > (connectMaxDelay >>> 1)) {
                connectDelay = connectMaxDelay;
            } else {
                connectDelay = (delay << 1);
            }
            return delay;
        }
        // Any other reason, including null, gets a fixed 3000 and leaves all delays untouched.
        return 3000;
    }

    @Override
    public void onConnected() {
        // After a successful connection, the next failure starts again from the initial delays.
        refusedDelay = refusedInitialDelay;
        tokenDelay = tokenInitialDelay;
        connectDelay = connectInitialDelay;
    }
}
