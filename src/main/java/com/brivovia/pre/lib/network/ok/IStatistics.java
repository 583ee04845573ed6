/*
 * Single-method contract that receives a list of log strings to upload.
 */
package com.brivovia.pre.lib.network.ok;

import java.util.List;

public interface IStatistics {
    /**
     * 上传统计信息
     */
    public void uploadStatistics (List<String> logs);
}
