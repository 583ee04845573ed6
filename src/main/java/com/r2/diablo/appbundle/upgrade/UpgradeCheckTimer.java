/*
 * Runs an hourly alarm that decides when to ask the core process to check for an app upgrade.
 * start registers an IAlarmEvent through the message broker, and only when multi-process support
 * is configured. The alarm's checkTime gates on the alarm interval, and handleAlarmEvent gates
 * again on the longer auto-check interval before sending core_check_app_upgrade. mLastCheckTime
 * moves only in start and reset, so once the longer interval has passed, every alarm sends the
 * check until reset is called. start also schedules reDexLastVersion for 30 seconds later.
 */
package com.r2.diablo.appbundle.upgrade;

import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;

import com.r2.diablo.appbundle.upgrade.afu.AfuCompat;
import com.r2.diablo.appbundle.upgrade.alarm.IAlarmEvent;
import com.r2.diablo.appbundle.upgrade.config.UpgradeConfig;
import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.appbundle.upgrade.util.UpgradeTechStat;
import com.r2.diablo.arch.component.msgbroker.MsgBrokerFacade;
import com.r2.diablo.arch.componnent.gundamx.core.tools.BundleBuilder;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;
import com.r2.diablo.base.DiablobaseApp;

/**
 * 定时升级检查
 */
public class UpgradeCheckTimer {

    /**
     * The base interval of 3,600,000 ms; getFrequencyAlarmCheck divides it by the configured
     * acceleration ratio.
     */
    private static final long FREQUENCY_ALARM_CHECK = 60 * 60 * 1000; // 1小时检查一次
    public static final String KEY_IS_FROM_ALARM = "key_is_from_alarm";
    /**
     * The start of the auto-check interval, set in start and reset only.
     */
    private long mLastCheckTime;
    private long mLastAlarmTime;
    /**
     * Makes start idempotent, so a second call does not register the alarm again or reschedule the
     * work.
     */
    private boolean isStart;

    private long currentTime() {
        // Debug builds use wall-clock time; other builds use uptime, which does not advance while
        // the device is in deep sleep, so sleeping time does not count toward the intervals.
        return DiablobaseApp.getInstance().getOptions().isDebug() ? System.currentTimeMillis() : SystemClock.uptimeMillis();
    }

    public static void registerAlarmEvent(int calendarType, IAlarmEvent alarmEvent) {
        // Without multi-process support this returns without sending anything, so no alarm event
        // is registered.
        if (!UpgradeManager.getInstance().getConfig().supportMultiProcess()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("type", calendarType);
        bundle.putParcelable("alarmInterface", alarmEvent);
        MsgBrokerFacade.INSTANCE.sendMessage("upgrade_alarm_register_alarm_event", bundle);
    }

    public static void unRegisterAlarmEvent(int calendarType) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", calendarType);
        MsgBrokerFacade.INSTANCE.sendMessage("upgrade_alarm_unregister_alarm_event", bundle);
    }

    /**
     * For example, an acceleration ratio of 60 makes the alarm interval 60,000 ms instead of one
     * hour.
     */
    public static long getFrequencyAlarmCheck() {
        return FREQUENCY_ALARM_CHECK / UpgradeConfig.getConfig().getAccelerationRatio();
    }

    public void start() {
        if (isStart) return;
        isStart = true;
        mLastCheckTime = currentTime();
        mLastAlarmTime = currentTime();
        // The listener answers only calendar type 9909; other types return false from checkTime
        // and are ignored by handleAlarmEvent.
        registerAlarmEvent(9909, new IAlarmEvent() {
            @Override
            public boolean checkTime(int calendarType) {
                // 判断是否已到检查频率
                if (calendarType != 9909) return false;
                long curTime = currentTime();
                AfuLogger.d("UpgradeAlarmController#checkTime duration: %s, frequency: %s", curTime - mLastAlarmTime, getFrequencyAlarmCheck());
                // The alarm fires once at least one alarm interval has passed since the last
                // handled alarm.
                return curTime - mLastAlarmTime >= getFrequencyAlarmCheck();
            }

            @Override
            public void handleAlarmEvent(int calendarType) {
                if (calendarType != 9909) return;

                // The alarm time is reset before checking, so the next alarm waits a full interval
                // whether or not a check is sent.
                mLastAlarmTime = currentTime();
                tryCheckUpgrade();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        });

        onStart();
    }

    private void onStart() {
        AfuLogger.d("UpgradeAlarmController#onStart");

        // The delayed task runs once, 30 seconds after start.
        TaskExecutor.scheduleTask(30 * 1000L, new Runnable() {
            @Override
            public void run() {
                AfuCompat.reDexLastVersion(EnvironmentSettings.getInstance().getApplication());
            }
        });
    }

    private void tryCheckUpgrade() {
        AfuLogger.d("UpgradeAlarmController#handleAlarmEvent tryCheckUpgrade");
        // The auto-check interval is the alarm interval times the configured hour count; with
        // ratio 1 and 24 hours this is 86,400,000 ms.
        long checkDurationByDay = getFrequencyAlarmCheck() * UpgradeConfig.getConfig().getAutoCheckHour(); // 时间检查升级的频率
        AfuLogger.d("UpgradeAlarmController#handleAlarmEvent duration: %s, checkDuration: %s", currentTime() - mLastCheckTime, checkDurationByDay);

        // Reaching the interval sends the check request marked as coming from the alarm; the check
        // time itself is not updated here.
        if (currentTime() - mLastCheckTime >= checkDurationByDay) {
            UpgradeTechStat.statCheck("timer_check");
            MsgBrokerFacade.INSTANCE.sendMessage("core_check_app_upgrade", new BundleBuilder().putBoolean(KEY_IS_FROM_ALARM, true).create());
        }
    }

    /**
     * Restarts the auto-check interval from now, which stops the repeated sends that follow once
     * the interval has passed.
     */
    public void reset() {
        mLastCheckTime = currentTime();
    }
}
