/*
 * Builds a single log. The add calls fill a concurrent map of string fields. commit() or upload()
 * first lets appendPublicParams add shared fields, then the map is serialised to JSON and handed
 * to the owning AcLog.
 */
package com.r2.diablo.arch.component.aclog;

import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One log: its fields, kept by commit() in its AcLog's store for a later batch, or sent at once
 * by upload().
 */
public class AcLogItem extends AcLogItemBase implements Cloneable {
    /**
     * ConcurrentHashMap rejects null keys and values, which is why add(String, String) skips them
     * instead of throwing.
     */
    protected final Map<String, String> mContentData = new ConcurrentHashMap<>();
    protected final AcLog mAcLog;
    protected final String mLogName;

    public AcLogItem(AcLog acLog, String logName) {
        mAcLog = acLog;
        mLogName = logName;
    }

    public AcLogItem add(String key, String value) {
        if (key != null && value != null) {
            mContentData.put(key, value);
        }
        return this;
    }

    public AcLogItem add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    public AcLogItem add(String key, boolean value) {
        return add(key, String.valueOf(value));
    }

    public AcLogItem add(Map<String, String> data) {
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                add(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /** Fields every log carries; none here. */
    public void appendPublicParams() {
    }

    public String buildUploadContent() {
        return JSON.toJSONString(mContentData);
    }

    /** 2 high, 1 low. */
    public int getPriority() {
        return 2;
    }

    /** Keeps the log for the next batch. */
    public void commit() {
        appendPublicParams();
        mAcLog.commit(this);
    }

    /** Sends the log at once; a failed send keeps it for the next batch. */
    public void upload() {
        appendPublicParams();
        mAcLog.uploadNow(this);
    }

    @Override
    public AcLogItem clone() {
        // The copy shares the AcLog and the name but gets its own map, so fields added to one
        // after cloning do not appear in the other.
        AcLogItem item = new AcLogItem(mAcLog, mLogName);
        item.add(mContentData);
        return item;
    }
}
