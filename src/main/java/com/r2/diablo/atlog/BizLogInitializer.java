package com.r2.diablo.atlog;

import android.app.Application;
import android.text.TextUtils;

import com.r2.diablo.sdk.tracker.AtTracker;
import com.r2.diablo.sdk.tracker.TrackConfigure;

/**
 * 业务线需要调用的入口，全局只需要调用一次
 *
 */

public class BizLogInitializer {

    // 新增忽略类名
    public static void addIgnoreActivityClassName(final String activityClassName) {
        // Empty names are dropped here. Names sent before init are also ignored.
        if (!TextUtils.isEmpty(activityClassName)) {
            BizLogContext.get().addIgnoreActivityClassName(activityClassName);
        }
    }

    /**
     * The context is initialised before the tracker (started with the app and its configure) gets
     * its reporter, so tracker events never reach BizTrackerHandler before init.
     */
    public static void init(String appId, Application app, BizLogPattern logPattern, BizLogReporter logReport, TrackConfigure configure) {
        BizLogContext.get().init(appId, app, logPattern, logReport);
        AtTracker.get().init(app, configure);
        AtTracker.get().setRule331Reporter(new BizTrackerHandler());
    }

    /**
     * 配置线程池
     * \code{.java}
     * BizLogInitializer.setBizLogExecutor(executor);
     * \endcode
     */
    public static void setBizLogExecutor(BizLogExecutor executor) {
        BizLogContext.get().setBizLogExecutor(executor);
    }

    /**
     * 配置 BizLog 中的各种参数值配置
     */
    public static void setTransformer(BizLogTransformer transformer) {
        BizLogBuilder.sTransformer = transformer;
    }

    /**
     * 启动自动埋点
     */
    public static void startAutoTrack() {
        AtTracker.get().startTrack();
    }
}
