/*
 * Message names passed through the message broker; UpgradeAlarmController registers for all three,
 * and AlarmReceiver sends the check message.
 */
package com.r2.diablo.appbundle.upgrade.alarm;

public interface AlarmMessageDef {
    /**
     * 注册定时检测序列
     */
    String ALARM_REGISTER_ALARM_EVENT = "upgrade_alarm_register_alarm_event";
    /**
     * 注销定时检测序列
     */
    String ALARM_UNREGISTER_ALARM_EVENT = "upgrade_alarm_unregister_alarm_event";
    /**
     * 检测定时任务
     */
    String ALARM_CHECK_ALARM_EVENTS = "upgrade_alarm_check_alarm_events";
}
