/*
 * Starts a java.util.Timer that uploads StatisticsHelper's queue every uploadSecond seconds, but
 * only while isEnable is true.
 */
package com.r2.diablo.arch.component.networkbase.core.statistics;

import java.util.Timer;
import java.util.TimerTask;

public class StatisticsTimer {

    public Timer timer;
    public TimerTask task;

    public StatisticsTimer() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if(StatisticsHelper.isEnable){
                    StatisticsHelper.uploadStatistics();
                }
            }
        };
        // uploadSecond is read once here, so later changes leave the period as it is; the first
        // run waits one full period, 300000 ms by default.
        timer.schedule(task, StatisticsHelper.uploadSecond*1000, StatisticsHelper.uploadSecond*1000);
    }
}
