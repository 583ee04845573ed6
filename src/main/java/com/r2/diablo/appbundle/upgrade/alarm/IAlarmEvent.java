/*
 * Parcelable task held by UpgradeAlarmController, which calls handleAlarmEvent only when checkTime
 * returns true.
 */
package com.r2.diablo.appbundle.upgrade.alarm;

import android.os.Parcelable;

public interface IAlarmEvent extends Parcelable {
    /**
     * 检测更新
     */
    int ALARM_TYPE_CHECK_UPDATE = 9909;

    boolean checkTime(int type);

    void handleAlarmEvent(int type);
}
