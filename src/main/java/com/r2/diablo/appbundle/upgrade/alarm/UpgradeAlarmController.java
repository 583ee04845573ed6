/*
 * Keeps a repeating exact alarm running and, each time it fires, checks a table of alarm events
 * keyed by integer type. The constructor creates the table, subscribes to remote config updates
 * and schedules the first alarm. AlarmReceiver calls nextAlarm on every broadcast and then sends
 * the check message back here. Other components add and remove events through the register and
 * unregister messages. The interval comes from the acceleration ratio in UpgradeConfig.
 */
package com.r2.diablo.appbundle.upgrade.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.AlarmManagerCompat;

import com.r2.diablo.appbundle.upgrade.config.UpgradeConfig;
import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.arch.component.msgbroker.BaseController;
import com.r2.diablo.arch.component.msgbroker.RegisterMessages;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener;
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.EventBus;
import com.r2.diablo.base.config.ConfigUpdateEvent;
import com.r2.diablo.base.events.Event;
import com.r2.diablo.base.events.EventHandler;

import java.util.Enumeration;
import java.util.Hashtable;

@RegisterMessages({
        AlarmMessageDef.ALARM_REGISTER_ALARM_EVENT,
        AlarmMessageDef.ALARM_UNREGISTER_ALARM_EVENT,
        AlarmMessageDef.ALARM_CHECK_ALARM_EVENTS
})
public class UpgradeAlarmController extends BaseController {

    private Context mContext;

    // Broadcast action built from the package name; nextAlarm and AlarmReceiver both use it to
    // recognise these alarms.
    public final static String ALARM_ACTION = DiablobaseApp.getInstance().getApplicationContext().getPackageName() + ".upgrade.alarm.action";
    // Created only when the constructor finds an application context; otherwise it stays null,
    // which the message handlers check for.
    public static Hashtable<Integer, IAlarmEvent> sAlarmEvents;

    //报警间隔
    private static int ALARM_FREQUENCY = 300 * 1000; // 300s
    // Incremented on every scheduled alarm and sent as the count extra, starting at 1.
    private static int sAlarmCount = 1;//计数

    public UpgradeAlarmController() {
        AfuLogger.d("UpgradeAlarmController#init first frequency: %s", getAlarmFrequency());

        AfuLogger.d("UpgradeAlarmController#init frequency: %s", getAlarmFrequency());

        mContext = FrameworkFacade.getInstance().getEnvironment().getApplicationContext();
        if (mContext != null) {
            sAlarmEvents = new Hashtable<>();

            // 远程配置更新时，重置闹钟
            try {
                // Any failure while subscribing is swallowed, so the first alarm below is still
                // scheduled.
                DiablobaseApp.getInstance().get(EventBus.class).subscribe(
                        ConfigUpdateEvent.class,
                        new EventHandler<ConfigUpdateEvent>() {
                            @Override
                            public void handle(Event<ConfigUpdateEvent> event) {
                                ConfigUpdateEvent payload = event.getPayload();
                                // Reschedules only for updates to the app's remote config, because
                                // the frequency is derived from its acceleration ratio.
                                if (TextUtils.equals(payload.getConfig(), DiablobaseApp.getInstance().getOptions().getRemoteConfig())) {
                                    AfuLogger.d("UpgradeAlarmController#ConfigUpdateEvent: %s", getAlarmFrequency());

                                    nextAlarm(mContext);
                                }
                            }
                        }
                );
            } catch (Throwable ignore) {
            }

            nextAlarm(mContext);
        }
    }

    public static int getAlarmDeviation() {
        // Ten percent of the frequency, truncated; for example, 300000 ms gives 30000 ms.
        return (int) (getAlarmFrequency() * 0.1);
    }

    public static int getAlarmFrequency() {
        int ratio = UpgradeConfig.getConfig().getAccelerationRatio();

        // The ratio is capped at 20: ratio 4 gives 75000 ms, and ratio 30 gives 300000 / 20 =
        // 15000 ms.
        return ALARM_FREQUENCY / Math.min(ratio, 20);
    }

    public static void nextAlarm(Context context) {
        long time = getAlarmFrequency();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setAction(ALARM_ACTION);
        alarmIntent.putExtra("count", sAlarmCount++);

        // Uses wall-clock time to match RTC_WAKEUP; the alarm fires one frequency from now.
        long triggerAt = System.currentTimeMillis() + time;//计算报警时间

        // A fixed request code and FLAG_UPDATE_CURRENT make every call reuse one PendingIntent, so
        // a new schedule replaces the pending alarm instead of adding another.
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP,
                triggerAt, PendingIntent.getBroadcast(context,
                        ALARM_ACTION.hashCode() + 1, new Intent(alarmIntent), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // sAlarmCount has already been incremented, so this logs the count for the next alarm.
        AfuLogger.d("UpgradeAlarmController#nextAlarm: %s, count: %s", time, sAlarmCount);
    }

    @Override
    public void handleMessage(String message, Bundle data, IResultListener listener) {
        AfuLogger.d("UpgradeAlarmController#handleMessage: %s", message);

        if (AlarmMessageDef.ALARM_REGISTER_ALARM_EVENT.equals(message)) {
            int type = data.getInt("type");
            IAlarmEvent event = data.getParcelable("alarmInterface");

            // Only the first event registered for a type is kept; later registrations of the same
            // type are ignored.
            if (sAlarmEvents != null && !sAlarmEvents.containsKey(type)) {
                sAlarmEvents.put(type, event);
            }
        } else if (AlarmMessageDef.ALARM_UNREGISTER_ALARM_EVENT.equals(message)) {
            int type = data.getInt("type");

            if (sAlarmEvents != null) {
                sAlarmEvents.remove(type);
            }
        } else if (AlarmMessageDef.ALARM_CHECK_ALARM_EVENTS.equals(message)) {
            // The checks run in a task submitted to TaskExecutor rather than inside the message
            // handler itself.
            TaskExecutor.executeTask(new Runnable() {
                @Override
                public void run() {
                    if (sAlarmEvents != null) {
                        Enumeration<Integer> keys = sAlarmEvents.keys();
                        while (keys.hasMoreElements()) {
                            int type = keys.nextElement();

                            IAlarmEvent event = sAlarmEvents.get(type);
                            if (event != null) {
                                // Each event decides for itself whether its time has come for this
                                // type.
                                boolean b = event.checkTime(type);
                                if (b) {
                                    event.handleAlarmEvent(type);
                                } else {
                                    AfuLogger.d("UpgradeAlarmController#checkTime: %s", b);
                                }
                            } else {
                                sAlarmEvents.remove(type);
                            }
                        }
                    }
                }
            });
        }
    }
}
