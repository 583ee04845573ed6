/*
 * A single shared entry point for page logging. init sets up the biz log with client fields, AES
 * for its stored data and MetaLogReporter for upload, then starts its auto tracker. Page events go
 * first to the user track, then into the biz log through commitBizLog, which also takes
 * MetaLogBuilder's events. Before init, the biz log part is dropped, not queued. onUtInitialized
 * tells the user track that UT is ready.
 */
package com.r2.diablo.sdk.metalog;

import android.app.Activity;
import android.app.Application;

import com.r2.diablo.arch.library.base.ipc.ProcessManager;
import com.r2.diablo.arch.library.base.util.AES;
import com.r2.diablo.atlog.BizLogBuilder;
import com.r2.diablo.atlog.BizLogContext;
import com.r2.diablo.atlog.BizLogInitializer;
import com.r2.diablo.atlog.BizLogPattern;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.DiablobaseOptions;
import com.r2.diablo.sdk.diablousertrack.DiabloUserTrackImpl;
import com.r2.diablo.sdk.tracker.TrackConfigure;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTPageStatus;
import com.ut.mini.UTTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's page log: page states go to the user track; once init has run, page and widget logs
 * also go to the biz log (atlog), which keeps them in its store and sends them in batches through
 * {@link MetaLogReporter}.
 */
public class MetaLog {
    /**
     * One instance for the app; MetaLogBuilder reaches commitBizLog through get().
     */
    private static final MetaLog INSTANCE = new MetaLog();

    public static MetaLog get() {
        return INSTANCE;
    }

    /** Starts the biz log (with the auto tracker) under the app key. */
    public void init(String appKey, Application application, TrackConfigure configure) {
        BizLogInitializer.init(appKey, application, new BizLogPattern() {
            @Override
            public Map<String, String> getClientInfo() {
                // Read on each call, so the fields follow the options' current values.
                DiablobaseOptions options = DiablobaseApp.getInstance().getOptions();
                Map<String, String> info = new HashMap<>();
                info.put("app_version", options.getAppVersion());
                info.put("build_id", options.getBuildId());
                info.put("channel", options.getChannelId());
                info.put("utdid", options.getUtdid());
                return info;
            }

            @Override
            public String getCurrentProcessName() {
                return ProcessManager.getInstance().getCurrentProcessName();
            }

            // Encrypt and decrypt use the same AES key, so the store can read back the data it
            // writes.
            @Override
            public byte[] encryptLogData(byte[] data) {
                return AES.encrypt(data, AES.KEY);
            }

            @Override
            public byte[] decryptLogData(byte[] data) {
                return AES.decrypt(data, AES.KEY);
            }
        }, new MetaLogReporter(), configure);
        // Runs after init has been given the pattern, the reporter and configure.
        BizLogInitializer.startAutoTrack();
    }

    public void onUtInitialized() {
        // Lets the user track release the events that waited for UT.
        DiabloUserTrackImpl.getInstance().setUtInitialized();
    }

    public void updatePageStatus(Activity page, UTPageStatus status) {
        DiabloUserTrackImpl.getInstance().updatePageStatus(page, status);
    }

    /** A page (named by its spmB) shows. */
    public void pageAppear(String pageName) {
        DiabloUserTrackImpl.getInstance().pageAppear(pageName);
        Map<String, String> fields = new HashMap<>();
        fields.put("spmb", pageName);
        commitBizLog("page_view", fields);
    }

    /** A page (named by its spmB) goes, with its properties. */
    public void pageDisAppear(String pageName, Map<String, String> properties) {
        // UT gets the properties before the page leaves. The biz log then gets a copy with spmb
        // added, which keeps spmb out of the caller's map; a null properties map becomes an empty
        // field set.
        UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
        tracker.updatePageProperties(pageName, properties);
        tracker.pageDisAppear(pageName);
        Map<String, String> fields = properties == null ? new HashMap<>() : new HashMap<>(properties);
        fields.put("spmb", pageName);
        commitBizLog("page_exit", fields);
    }

    /** The log, with spm_cnt built from its spmb/spmc/spmd, into the biz log (when started). */
    void commitBizLog(String action, Map<String, String> fields) {
        // The context is null until init, so logs made earlier are dropped, not queued.
        if (BizLogContext.get().getContext() == null) {
            return;
        }
        // A missing spmc or spmd is passed to getSpm as null.
        BizLogBuilder.make(action).put(fields)
                .put("spm_cnt", BizLogBuilder.getSpm(fields.get("spmb"), fields.get("spmc"), fields.get("spmd")))
                .commit();
    }
}
