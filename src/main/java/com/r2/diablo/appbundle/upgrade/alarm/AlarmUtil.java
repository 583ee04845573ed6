/*
 * Decides whether a scheduled task is due, allowing it to fire early by the alarm deviation.
 */
package com.r2.diablo.appbundle.upgrade.alarm;

import com.r2.diablo.base.localstorage.DiablobaseLocalStorage;

public class AlarmUtil {


    public static boolean checkTime(String key, long defaultTime, long newtime) {
        long time = DiablobaseLocalStorage.getInstance().getLong(key, defaultTime);
        return checkTime(time, newtime);
    }

    public static boolean checkTime(long time, long newtime) {
        // Example at ratio 1: the deviation is 30000 ms, so a 3600000 ms interval passes after
        // 3570000 ms have elapsed.
        boolean result = (System.currentTimeMillis() - time) >= newtime - UpgradeAlarmController.getAlarmDeviation();
        return result;
    }
}
