/*
 * Broadcast receiver that calls StatisticsHelper.netInit with the received context for every
 * intent, printing any exception instead of propagating it.
 */
package com.brivovia.pre.lib.network.ok;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            StatisticsHelper.netInit(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
