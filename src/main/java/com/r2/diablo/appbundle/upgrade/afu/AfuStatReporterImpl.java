/*
 * Receives afu statistic maps, forwards them to DiabloTechMonitor under "bundle_upgrade" and
 * derives apm records for AfuMonitor from those that describe a phase result. Until DiablobaseData
 * returns an instance, maps are buffered in a copy-on-write list as LazyLogItem entries. The next
 * report after that, or an external tryToCommitCacheLogs call, drains the buffer. All commits run
 * on one single-thread executor, so buffered items are queued before the report that flushed them;
 * reports from the afu preload process are dropped.
 */
package com.r2.diablo.appbundle.upgrade.afu;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.r2.diablo.appbundle.upgrade.UpgradeManager;
import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;
import com.r2.diablo.arch.library.base.util.JsonUtil;
import com.r2.diablo.base.data.DiablobaseData;
import com.r2.diablo.sdk.techmonitor.DiabloTechMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import alnevik.afu.core.stat.StatReporter;

/**
 * Afu 统计上报，数据层未初始化前先缓存日志
 */

@Keep
public class AfuStatReporterImpl implements StatReporter {

    public final static String ACTION = "bundle_upgrade";
    public final static String AFU_MONITOR = "afu_monitor";

    /**
     * One worker thread keeps commits in submission order.
     */
    private static final Executor mExecutor = TaskExecutor.newSingleExecutor();
    /**
     * Holds maps reported before the data layer exists; emptied when handed to the executor.
     */
    private static final List<LazyLogItem> CACHE_LOGS = new CopyOnWriteArrayList<>();

    public AfuStatReporterImpl() {
    }

    @Override
    public void report(final Map<String, String> statMap) {
        // 在preload的时候不进行原子日志统计
        if (UpgradeManager.getInstance().isAfuPreloadProcess()){
            return;
        }
        // Null or empty maps are ignored, neither buffered nor committed.
        if(statMap != null && statMap.size() > 0) {
            if (!isInitialized()) {
                CACHE_LOGS.add(new LazyLogItem(ACTION, statMap));
                return;
            }

            // Flushing first queues older buffered logs ahead of this one on the single executor.
            tryToCommitCacheLogs();
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    commit(ACTION, statMap);
                }
            });
        }
    }

    /**
     * Any throwable from getInstance is treated as not initialised.
     */
    private static boolean isInitialized() {
        try {
            return DiablobaseData.getInstance() != null;
        } catch (Throwable e) {
        }
        return false;
    }

    public static void tryToCommitCacheLogs() {
        if (!CACHE_LOGS.isEmpty() && isInitialized()) {
            // Snapshot then clear, so the executor works on its own list while new reports keep
            // appending to the buffer.
            final List<LazyLogItem> lazyLogItems = new ArrayList<>(CACHE_LOGS);
            CACHE_LOGS.clear();
            if (!lazyLogItems.isEmpty()) {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (LazyLogItem logItem : lazyLogItems) {
                            commit(logItem.business, logItem.statMap);
                        }
                    }
                });
            }
        }
    }

    /**
     * Every map goes to the tech monitor; only those that resolve to a State and a success or fail
     * result also go to AfuMonitor.
     */
    private static void commit(String biz, Map<String, String> statMap) {
        AfuLogger.d("afu_stat#biz: %s, map: %s",biz,JsonUtil.toJSONString(statMap));
        DiabloTechMonitor.commit(biz, statMap);
        //apmCommit
        String state = statMap.get("state");
        // Without an explicit state, one is derived from afu_action by stripping "afu_" and the
        // _start, _success or _fail suffix and upper-casing, e.g. "afu_download_success" becomes
        // "DOWNLOAD" and "afu_preload_check_fail" becomes "PRELOAD_CHECK".
        if (TextUtils.isEmpty(state)){
            String afuAction = statMap.get("afu_action");
            if (afuAction != null){
                state = afuAction.replace("afu_","")
                        .replace("_start","")
                        .replace("_success","")
                        .replace("_fail","")
                        .toUpperCase();
            }
        }
        AfuMonitor.State monitorState = null;
        try {
            // An unknown or null state makes valueOf throw; the catch leaves monitorState null and
            // the map is not sent to apm.
            monitorState = AfuMonitor.State.valueOf(state);
        }catch (Throwable e){
            // do nothing
        }
        if (monitorState == null){
            return;
        }
        String result = statMap.get("column_element_name");
        // The result comes from column_element_name, else from the afu_action suffix; anything
        // other than "success" or "fail", such as a _start action, stops here.
        if (TextUtils.isEmpty(result)){
            String afuAction = statMap.get("afu_action");
            if (afuAction != null){
                if (afuAction.endsWith("_success")){
                    result = "success";
                }
                if (afuAction.endsWith("_fail")){
                    result = "fail";
                }
            }
        }
        if (!TextUtils.equals(result,"success") && !TextUtils.equals(result,"fail")){
            return;
        }
        // Cost falls back to the "time" key used by the redex listener; a missing or non-numeric
        // value leaves 0.
        String sco = statMap.get("cost");
        if (TextUtils.isEmpty(sco)){
            sco = statMap.get("time");
        }
        long cost = 0;
        if (!TextUtils.isEmpty(sco)){
            try {
                cost = Long.parseLong(sco);
            }catch (Throwable e){
                // do nothing
            }
        }
        int code = 0;
        try {
            // A missing or non-integer errorCode leaves code 0.
            code = Integer.parseInt(statMap.get("errorCode"));
        }catch (Throwable e){
            // do nothing
        }
        String errorMsg = statMap.get("errorMsg");
        String apkVer = statMap.get("k2");
        // The version comes from k2 whenever that key is present, even with a null value; only
        // otherwise from upgrade_version.
        if (!statMap.containsKey("k2")){
            apkVer = statMap.get("upgrade_version");
        }
        AfuMonitor.apmCommit(apkVer,monitorState,TextUtils.equals(result,"success"),cost,code,errorMsg);
    }

}
