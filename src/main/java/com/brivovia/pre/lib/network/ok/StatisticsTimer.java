/*
 * Drives time-based uploads for one instance. A Timer thread first fires after uploadSecond
 * seconds and repeats at that period (30 gives 30000 ms), uploading only when the current network
 * passes the instance's gate.
 */
package com.brivovia.pre.lib.network.ok;

import java.util.Timer;
import java.util.TimerTask;

public class StatisticsTimer {
    public Timer timer = new Timer();
    private StatisticConfig statisticConfig;
    private String instanceId;

    public TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (StatisticsHelper.isCurNetTypeUpload(instanceId)) {
                StatisticsHelper.uploadStatisticsData(instanceId);
            }
        }
    };

    public StatisticsTimer(String instanceId, StatisticConfig config) {
        this.instanceId = instanceId;
        statisticConfig = config;
        timer.schedule(task, statisticConfig.uploadSecond * 1000, statisticConfig.uploadSecond * 1000);
    }
}
