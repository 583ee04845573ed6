/*
 * BroadcastReceiver that drops every intent except ACTION_CANCEL_BY_USER, then reads the
 * serialized stat map carried in the intent and passes it to two PushStat reports.
 */
package com.r2.diablo.arch.mpass.launcher.task.agoo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.r2.diablo.arch.mpass.launcher.task.agoo.push.stat.PushStat;

import java.util.Map;

/**
 * Receives the delete intent of a push notification (the user dismissed it) and reports the
 * close, which also tells the push service that the message was dismissed.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_CANCEL_BY_USER = "yzb.agoo.NotificationBroadcastReceiver.cancel_by_user";

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_CANCEL_BY_USER.equals(intent.getAction())) {
            return;
        }
        // The extra is cast unchecked to a String map; a missing extra gives null, and then no
        // report is made.
        Map<String, String> statMap = (Map<String, String>) intent.getSerializableExtra("msg_stat_map");
        if (statMap != null) {
            PushStat.statClose(statMap);
            PushStat.statDisplayCancel(statMap);
        }
    }
}
