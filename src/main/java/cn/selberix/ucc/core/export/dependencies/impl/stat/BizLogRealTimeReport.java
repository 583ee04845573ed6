/*
 * Sends items to the real-time endpoint one batch at a time and queues items that arrive while a
 * request is in flight. tryUploadNow appends to a shared list and tries to start a send; the
 * caller that finds no send running snapshots the list, clears it and sets the uploading flag.
 * Each completion callback clears the flag and tries again, so items queued meanwhile go out in
 * the next batch. On failure the batch's items are committed to the log store instead of being
 * resent here.
 */
package cn.selberix.ucc.core.export.dependencies.impl.stat;

import cn.selberix.ucc.tools.env.EnvConfig;
import cn.selberix.ucc.tools.log.LogDelegate;

import com.r2.diablo.arch.component.aclog.IAcLogReportListener;

import java.util.ArrayList;
import java.util.List;

public class BizLogRealTimeReport extends BizLogReport {

    private final List<BizLogItem> mUploadNowList;
    /**
     * Volatile because the upload callbacks write it outside the list lock.
     */
    private volatile boolean mUploading = false;

    public BizLogRealTimeReport(EnvConfig env, String alias) {
        super(env, alias, "real_time");
        mUploadNowList = new ArrayList<>();
    }

    /**
     * 主动触发上报，执行上报逻辑控制。
     */
    public void tryUploadNow(BizLogItem item) {
        if (item == null) return;
        synchronized (mUploadNowList) {
            mUploadNowList.add(item);
            // tryUploadInner locks the same list again, which Java allows because the monitor is
            // reentrant.
            tryUploadInner();
        }
    }

    private void tryUploadInner() {
        final List<BizLogItem> pending;
        synchronized (mUploadNowList) {
            if (mUploadNowList.isEmpty()) {
                // 无数据需要上报
                LogDelegate.debug(TAG, "BizLogReport %s tryUploadInner empty!", buildLogTag());
                return;
            } else if (mUploading) {
                // 正在上报，只保存数据，等待结果回调再触发
                LogDelegate.debug(TAG, "BizLogReport %s tryUploadInner already uploading, cache size=%s", buildLogTag(), mUploadNowList.size());
                return;
            } else {
                // 开始上报数据
                mUploading = true;
                // mUploadNowList 中添加的数据在此刻不再允许变更
                pending = new ArrayList<>(mUploadNowList);
                mUploadNowList.clear();
            }
        }
        List<String> jsonStrings = new ArrayList<>();
        for (BizLogItem item : pending) {
            if (item != null) {
                jsonStrings.add(item.buildUploadContent());
            }
        }
        // The inherited upload posts to the real-time API chosen by the "real_time" type passed in
        // the constructor.
        upload(jsonStrings, new IAcLogReportListener() {
            @Override
            public void onUploadSuccess() {
                mUploading = false;
                // 上报成功，继续尝试 mUploadNowList 中是否有数据需要上报
                tryUploadInner();
            }

            @Override
            public void onUploadFailed(Exception e) {
                mUploading = false;
                // 上报失败，把mUploadNowList 中添加的数据集合写入DB
                for (BizLogItem item : pending) {
                    if (item != null) {
                        // Each failed item goes through BizLogItem.commit, which logs rather than
                        // throws if storing fails.
                        item.commit();
                    }
                }
                // 数据存入DB后，然后上报
                tryUploadInner();
            }
        });
    }
}
