/*
 * Statistics sink: OKStatistics passes itself to onCommit(OKStatistics) when committing, while the
 * other methods take an event name, module, monitor point and string or numeric maps, or a
 * module's log list.
 */
package com.brivovia.pre.lib.network.ok;

import java.util.List;
import java.util.Map;

public interface IUploadStats {
    public void onCommit(OKStatistics statistics);

    public void statEv(String eventName, String module, String monitorPoint, Map<String, String> params);

    /**
     * eventName：事件名称
     * module：  功能维度
     * monitorPoint： 功能点
     * dimensions：记录一些分析维度
     * measures：记录一些度量值
     */
    public void onCommit(String eventName, String module, String monitorPoint, Map<String,String> dimensions, Map<String, Double> measures);
    /**
     * 上传统计信息
     */
    void uploadStatistics(String module, List<String> logs);
}
