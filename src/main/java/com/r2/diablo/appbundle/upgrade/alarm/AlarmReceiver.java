/*
 * Receives each scheduled alarm broadcast and schedules the next alarm. When the action matches,
 * it forwards the broadcast to the message broker so UpgradeAlarmController runs its registered
 * checks.
 */
package com.r2.diablo.appbundle.upgrade.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.arch.component.msgbroker.MsgBrokerFacade;
import com.r2.diablo.arch.component.navigation.BundleBuilder;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        AfuLogger.d("AlarmReceiver#onReceive: %s", action);

        // The next alarm is scheduled before the action is checked, so the alarm chain continues
        // even for a broadcast with another action.
        UpgradeAlarmController.nextAlarm(context);

        if (UpgradeAlarmController.ALARM_ACTION.equals(action)) {
            BundleBuilder b = new BundleBuilder();
            if (intent.getExtras() != null) {
                // This carries extras such as the count that nextAlarm added.
                b.putAll(intent.getExtras());
            }
            MsgBrokerFacade.INSTANCE.sendMessage(AlarmMessageDef.ALARM_CHECK_ALARM_EVENTS, b.create());
        }
    }
}
