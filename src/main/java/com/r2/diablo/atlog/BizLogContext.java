/*
 * Process-wide singleton holding what logging components share after init: app id, context, log
 * pattern, reporter factory, executors and an app-status listener. Until init runs, reporters come
 * from EmptyLogReport and preference reads return their default. Moving to the background asks
 * BizLog to flush pending logs for upload. The preferences back BizLogConfig's daily sampling
 * state.
 */
package com.r2.diablo.atlog;

import com.r2.diablo.arch.library.base.environment.ActivityStatusManager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.r2.diablo.arch.component.aclog.IAcLogReport;

import java.util.concurrent.Executor;

/**
 * BizLog 上下文管理，拥有独立的线程池
 *
 */

public class BizLogContext implements ActivityStatusManager.AppStatusListener {

    private static final String PREF_NAME = "biz_log_pref";

    /**
     * Holder idiom: the instance is created when get first touches this class.
     */
    public static final class SingleHolder {
        private static BizLogContext INSTANCE = new BizLogContext();

        private SingleHolder() {
        }
    }

    public static BizLogContext get() {
        return BizLogContext.SingleHolder.INSTANCE;
    }

    private BizLogPattern mLogPattern;
    private BizLogReporter mLogReport = new EmptyLogReport();
    private ActivityStatusManager mActivityStatusManager;
    private Context mContext;
    private String mAppId;

    private BizLogContext() {
    }

    /**
     * The suffix makes PREF_NAME resolve to the file biz_log_pref_prefs. Before init, mContext is
     * null, so this throws.
     */
    private SharedPreferences getSharePreferences(String name) {
        return mContext.getSharedPreferences(String.format("%s_%s", name, "prefs"), Context.MODE_PRIVATE);
    }

    /**
     * Ignored before init, since the status manager does not exist yet.
     */
    public void addIgnoreActivityClassName(final String activityClassName) {
        if (!TextUtils.isEmpty(activityClassName)) {
            if (mActivityStatusManager != null) {
                mActivityStatusManager.addForegroundIgnoreActivityClassName(activityClassName);
            }
        }
    }

    public String getAppId() {
        return mAppId;
    }

    /**
     * Created lazily as DefBizLogExecutor on first use, unless setBizLogExecutor supplied one
     * earlier.
     */
    public BizLogExecutor getBizLogExecutor() {
        if (mBizLogExecutor == null) {
            mBizLogExecutor = new BizLogExecutor.DefBizLogExecutor();
        }
        return mBizLogExecutor;
    }

    /**
     * 回调使用的线程池
     */
    public Executor getCallExecutor() {
        return getBizLogExecutor().getCallExecutor();
    }

    public Context getContext() {
        return mContext;
    }

    @Nullable
    public BizLogPattern getLogPattern() {
        return mLogPattern;
    }

    @Nullable
    public IAcLogReport getLogReporter(final String logAlias) {
        return mLogReport.createLogReporter(logAlias);
    }

    /**
     * sqlite持久化数据的线程池（包括插入删除）
     */
    public Executor getPersistExecutor() {
        return getBizLogExecutor().getPersistExecutor();
    }

    /**
     * Any failure, including a call before init, returns defaultValue instead of throwing.
     */
    public long getPrefLong(String key, long defaultValue) {
        try {
            SharedPreferences pref = getSharePreferences(PREF_NAME);
            return pref.getLong(key, defaultValue);
        } catch (Throwable ignore) {
            return defaultValue;
        }
    }

    /**
     * 日志上传的线程池
     */
    public Executor getUploadExecutor() {
        return getBizLogExecutor().getUploadExecutor();
    }

    /**
     * Registering the status manager for activity lifecycle callbacks routes foreground and
     * background changes to this object. BizLog.get is called only after every field is set.
     */
    public void init(String appId, Application app, BizLogPattern logPattern, BizLogReporter logReport) {
        this.mAppId = appId;
        mLogReport = logReport;
        mLogPattern = logPattern;
        mActivityStatusManager = new ActivityStatusManager();
        mActivityStatusManager.registerAppStatusListener(this);
        app.registerActivityLifecycleCallbacks(mActivityStatusManager);
        mContext = app.getApplicationContext();
        BizLog.get();
    }

    @Override
    public void onAppIntoBackground() {
        BizLog.get().notifyFlushToUpload();
    }

    @Override
    public void onAppIntoForeground() {

    }

    /**
     * apply writes asynchronously. Failures, including a call before init, are swallowed.
     */
    public void putPrefLong(String key, long value) {
        try {
            SharedPreferences pref = getSharePreferences(PREF_NAME);
            pref.edit().putLong(key, value).apply();
        } catch (Throwable ignore) {
        }
    }

    public void setBizLogExecutor(BizLogExecutor executor) {
        mBizLogExecutor = executor;
    }

    private BizLogExecutor mBizLogExecutor;
}
