/*
 * Builds a single log item through a fluent API and commits it asynchronously. put writes fields
 * straight into the item, while setArgs collects extra fields that are later stored as one JSON
 * string under "args". On commit, the page-chain spm fields are computed on the calling thread
 * from PagePathManager. The rest then runs on BizLog's call executor: a config check, then
 * beforeCommit adding time, trace, session, client and id fields, then upload, then the
 * transformer hook. The static session id, trace id, interceptor, transformer and per-page
 * temp-param pool are shared by every builder.
 */
package com.r2.diablo.atlog;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.sdk.tracker.TrackItem;
import com.r2.diablo.sdk.tracker.path.PagePath;
import com.r2.diablo.sdk.tracker.path.PagePathManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 构建日志的时的参数设置的桥接类
 * Builder class for building log, and handle some of parameters
 */
@SuppressWarnings("WeakerAccess")
public class BizLogBuilder {

    public static final int MAX_FROM = 2;
    /**
     * Generated once when the class loads, so every log from this process carries the same value
     * under both session keys.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();
    /**
     * Read when beforeCommit runs on the executor, not when commit is called, so updateTraceId
     * affects queued logs that have not reached beforeCommit yet.
     */
    private static String sCurrentTraceId = UUID.randomUUID().toString();
    public static LogDirectCommitInterceptor sCommitInterceptor;
    public static BizLogTransformer sTransformer;

    /**
     * Keyed by page id. Every entry is merged into the args of every log committed while it is
     * present, whatever page that log belongs to.
     */
    private static final Map<String, Map<String, String>> TEMP_PARAM_POOL =
            new ConcurrentHashMap<>();

    /**
     * A ConcurrentHashMap, which rejects null keys and values; the setters filter those out before
     * storing.
     */
    private final Map<String, String> mArgsMap = new ConcurrentHashMap<>();

    @Nullable
    public BizLogBundleKeyFilter mBundleKeyFilter;
    public final BizLogItem mLogItem;

    public BizLogBuilder(String eventAction, String logAlias) {
        this(null, eventAction, logAlias);
    }

    /**
     * Replaces the whole map stored for the page rather than merging into it. A null page id or
     * map makes ConcurrentHashMap throw.
     */
    public static void addGlobalTmpParams(String pageId, Map<String, String> map) {
        TEMP_PARAM_POOL.put(pageId, map);
    }

    private void addPageChain(PagePath pagePath) {
        if (pagePath == null) {
            return;
        }
        String pageName = pagePath.getPageName();
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        // "page" is written first and then read back, so later steps use the value as stored in
        // the item.
        put("page", pageName);
        String page = mLogItem.getValue("page");
        // Card and position come from the item or, failing that, from args. For example, with app
        // id "app", page "home", no card_name and position "3" in args, spm_cnt becomes
        // "app.home.0.3".
        String curCardName = getKValue("card_name");
        String curPosition = getKValue("position");

        // Records this click's card and position on the current page's TrackItem, so logs from
        // pages opened after it can name the element that led there in their spm_url.
        autoSetSpmFrom(pagePath, curCardName, curPosition);
        String spmCnt = getSpm(page, curCardName, curPosition);
        put("spm_cnt", spmCnt);

        PagePath prePagePath = PagePathManager.getInstance().getPreviousPage(pagePath);
        String spmUrl = getLastSpm(prePagePath);
        // When there is no previous page, getLastSpm returns null and put drops it, so spm_url is
        // left unset.
        put("spm_url", spmUrl);

        // spm_pre is the spm two pages back and is written only when a previous page exists.
        if (prePagePath != null) {
            PagePath preLastPage = PagePathManager.getInstance().getPreviousPage(prePagePath);
            put("spm_pre", getLastSpm(preLastPage));
        }
    }

    private void addPageChainAuto() {
        PagePath currentPagePath = PagePathManager.getInstance().getCurrentPagePath();
        addPageChain(currentPagePath);
    }

    private void addPageChainManual(String pageId) {
        PagePath currentPagePath = PagePathManager.getInstance().findPagePath(pageId);
        addPageChain(currentPagePath);
    }

    private void afterCommit() {
        if (sTransformer != null) {
            sTransformer.afterCommit(this);
        }
    }

    /**
     * 点击事件时，将from信息写入页面的TrackItem，供后续页面拼装spm_url、spm_pre
     */
    private void autoSetSpmFrom(PagePath pagePath, String curCardName, String curPosition) {
        String ac_action = mLogItem.getValue("ac_action");
        // Only click events update the from information; other actions leave the page's TrackItem
        // as it is.
        if (!"click".equals(ac_action)) {
            return;
        }
        TrackItem trackItem = pagePath.getTrackItem();
        if (trackItem == null) {
            return;
        }
        String curFromCardName = getKValue("from_card_name");
        String curFromPosition = getKValue("from_position");
        // 当前已经设置过from信息，就已经设置的为准
        if (!TextUtils.isEmpty(curFromCardName) || !TextUtils.isEmpty(curFromPosition)) {
            trackItem.put("from_card_name", curFromCardName);
            trackItem.put("from_position", curFromPosition);
        } else {
            // 优先使用当前item自身的卡片和位置信息
            if (!TextUtils.isEmpty(curCardName)
                    || !TextUtils.isEmpty(curPosition)) {
                // 进行页面内自身数据转移
                trackItem.put("from_card_name", curCardName);
                trackItem.put("from_position", curPosition);
            }
        }
    }

    private void beforeCommit() {
        // ac_time must be added before addUniqueLogId, which reads it back into the id.
        mLogItem.add("ac_time", String.valueOf(System.currentTimeMillis()));
        mLogItem.add("ac_trace", getCurrentTraceId());
        // Temp params go into args before the transformer runs, and args are serialized after it,
        // so any args the transformer adds are included. Pooled params overwrite caller args that
        // use the same key.
        setGlobalTempParams();
        if (sTransformer != null) {
            sTransformer.beforeCommit(this);
        }
        if (!mArgsMap.isEmpty()) {
            // Stored as a string; BizContentParser turns it back into a nested object when the
            // upload content is built.
            String argsJson = JSON.toJSONString(mArgsMap);
            mLogItem.add("args", argsJson);
        }
        mLogItem.add("ac_session_id", SESSION_ID);
        mLogItem.add("session_id", SESSION_ID);
        mLogItem.add(getClientInfo());
        addUniqueLogId();
        // Process.getStartElapsedRealtime exists from API 24 on. Subtracting the process's elapsed
        // age from the wall clock gives its start time: with now 1,000,000, elapsed 50,000 and
        // start 20,000, pass is 30,000 and ac_time_ps is 970,000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 进程启动时刻的墙钟时间
            long start = android.os.Process.getStartElapsedRealtime();
            long pass = SystemClock.elapsedRealtime() - start;
            long startRealtime = System.currentTimeMillis() - pass;
            String acTimePs = String.valueOf(startRealtime);
            mLogItem.add("ac_time_ps", acTimePs);
        }
    }

    private void checkPageGlobalParams() {
        String ac_action = mLogItem.getValue("ac_action");
        // Runs on the calling thread before the executor. It moves the item's temp params, set by
        // commit(TrackItem), into the shared pool under the current page id so that later logs
        // carry them.
        if ("click".equals(ac_action)) {// 只在点击事件中处理页面级公参
            Map<String, String> globalTmpParam = mLogItem.getGlobalTmpParams();
            if (globalTmpParam != null) {
                PagePath pagePath = PagePathManager.getInstance().getCurrentPagePath();
                if (pagePath != null) {
                    addGlobalTmpParams(pagePath.getPageId(), globalTmpParam);
                }
            }
        }
    }

    private void exeLogCommitNow() {
        // A forbidden item returns before any commit-time fields are added, and the afterCommit
        // hook is skipped too.
        if (BizLogConfig.forbid(mLogItem)) {
            return;
        }
        beforeCommit();
        doCommitLog();
        afterCommit();
    }

    private Map<String, String> getClientInfo() {
        BizLogPattern pattern = BizLogContext.get().getLogPattern();
        if (pattern == null) {
            return null;
        }
        return pattern.getClientInfo();
    }

    public static String getCurrentTraceId() {
        return sCurrentTraceId;
    }

    private static String getLastSpm(PagePath pagePath) {
        if (pagePath == null) {
            return null;
        }
        String pageName = pagePath.getPageName();
        String fromCardName = "";
        String fromPosition = "";

        // Without a TrackItem, the card and position stay empty and become ".0.0" in the result.
        TrackItem trackItem = pagePath.getTrackItem();
        if (trackItem != null) {
            fromCardName = trackItem.get("from_card_name");
            fromPosition = trackItem.get("from_position");
        }
        return getSpm(pageName, fromCardName, fromPosition);
    }

    public static String getSpm(String pageName, String cardName, String position) {
        // An empty page name yields null here, whereas the overloads that look up the current page
        // yield "" when there is no page.
        if (TextUtils.isEmpty(pageName)) {
            return null;
        }
        String appid = BizLogContext.get().getAppId();
        StringBuilder spmCntBuilder = new StringBuilder();
        spmCntBuilder.append(appid)
                .append(".")
                .append(pageName);
        // Empty parts are written as "0". For example, app id "app", page "detail", no card and
        // position "2" give "app.detail.0.2".
        if (TextUtils.isEmpty(cardName)) {
            spmCntBuilder.append(".0");
        } else {
            spmCntBuilder.append(".").append(cardName);
        }
        if (TextUtils.isEmpty(position)) {
            spmCntBuilder.append(".0");
        } else {
            spmCntBuilder.append(".").append(position);
        }
        return spmCntBuilder.toString();
    }

    public static String getSpm(String cardName, String position) {
        PagePath pagePath = PagePathManager.getInstance().getCurrentPagePath();
        if (pagePath == null) {
            return "";
        }
        String pageName = pagePath.getPageName();
        return getSpm(pageName, cardName, position);
    }

    /**
     * 获取当前页面的spm
     */
    public static String getSpm() {
        PagePath pagePath = PagePathManager.getInstance().getCurrentPagePath();
        if (pagePath == null) {
            return "";
        }
        String pageName = pagePath.getPageName();
        return getSpm(pageName, null, null);
    }

    /**
     * 获取当前页面前前驱页面的spm
     */
    public static String getSpmPre() {
        PagePath currentPath = PagePathManager.getInstance().getCurrentPagePath();
        if (currentPath == null) {
            return "";
        }
        PagePath prePagePath = PagePathManager.getInstance().getPreviousPage(currentPath);
        if (prePagePath == null) {
            return "";
        }
        PagePath prePrePagePath = PagePathManager.getInstance().getPreviousPage(prePagePath);
        // Returns "" whenever the current page, the page before it or the one before that is
        // missing.
        if (prePrePagePath == null) {
            return "";
        }
        return getLastSpm(prePrePagePath);
    }

    /**
     * 获取当前页面前驱页面的spm
     */
    public static String getSpmUrl() {
        PagePath currentPath = PagePathManager.getInstance().getCurrentPagePath();
        if (currentPath == null) {
            return "";
        }
        PagePath prePagePath = PagePathManager.getInstance().getPreviousPage(currentPath);
        // Unlike getSpmPre, a missing previous page gives null from getLastSpm rather than "".
        return getLastSpm(prePagePath);
    }

    /**
     * 新建实例接口，支持在BundleKey上进行重新设置
     */
    public static BizLogBuilder make(BizLogBundleKeyFilter bundleKeyFilter, String eventAction) {
        return new BizLogBuilder(bundleKeyFilter, eventAction, "biz_stat");
    }

    public static void removeGlobalTmpParams(String pageId) {
        TEMP_PARAM_POOL.remove(pageId);
    }

    public static void setCommitInterceptor(LogDirectCommitInterceptor interceptor) {
        sCommitInterceptor = interceptor;
    }

    private void setGlobalTempParams() {
        Map<String, Map<String, String>> pool = TEMP_PARAM_POOL;
        if (pool.size() == 0) {
            return;
        }
        for (Map.Entry<String, Map<String, String>> entry : pool.entrySet()) {
            Map<String, String> params = entry.getValue();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Entries with a null key or value are skipped, since mArgsMap cannot hold
                    // them.
                    if (param.getKey() != null && param.getValue() != null) {
                        mArgsMap.put(param.getKey(), param.getValue());
                    }
                }
            }
        }
    }

    public static void setTransformer(BizLogTransformer transformer) {
        sTransformer = transformer;
    }

    public static void updateTraceId() {
        sCurrentTraceId = UUID.randomUUID().toString();
    }

    public void addPageChainLog() {
        String pageField = mLogItem.getValue("set_page");
        // A set_page value is treated as a page id and looked up with findPagePath; if no page
        // matches, no page-chain fields are added.
        if (TextUtils.isEmpty(pageField)) {
            // 没有用户手动设置page，直接采用自动获取
            addPageChainAuto();
        } else {
            // 手动设置获取的page获取
            addPageChainManual(pageField);
        }
    }

    public BizLogBuilder addUniqueLogId() {
        String type = mLogItem.getValue("ac_action");
        String acTime = mLogItem.getValue("ac_time");
        // Built from a random UUID, the action and ac_time, in the form uuid_click_time; within
        // beforeCommit, ac_time is already present.
        String uniqueLogId = UUID.randomUUID().toString() + "_" + type + "_" + acTime;
        mLogItem.add("unique_log_id", uniqueLogId);
        return this;
    }

    public void commit(TrackItem trackItem) {
        if(trackItem != null) {
            // The TrackItem's data goes into args before the page chain is built, so its card_name
            // or position can feed into spm_cnt.
            setArgs(trackItem.getDataMap());
            mLogItem.setGlobalTmpParams(trackItem.getGlobalTmpParams());
        }
        // The page chain is resolved on the calling thread so that it reflects the page current at
        // the moment of the call, not when the executor runs.
        addPageChainLog();
        checkPageGlobalParams();

        BizLog.get().execute(new Runnable() {
            @Override
            public void run() {
                exeLogCommitNow();
            }
        });
    }

    public void commit() {
        addPageChainLog();
        checkPageGlobalParams();
        BizLog.get().execute(new Runnable() {
            @Override
            public void run() {
                exeLogCommitNow();
            }
        });
    }

    /**
     * 直接提交日志，不做加spm的逻辑，只经过配置表过滤
     */
    public void commitDirect() {
        BizLog.get().execute(new Runnable() {
            @Override
            public void run() {
                if (BizLogConfig.forbid(mLogItem)) {
                    return;
                }
                doCommitLog();
            }
        });
    }

    public boolean containsKValue(String key) {
        // Looks in the item first and falls back to args when the item value is empty.
        String value = mLogItem.getValue(key);
        if (TextUtils.isEmpty(value)) {
            value = mArgsMap.get(key);
        }
        return !TextUtils.isEmpty(value);
    }

    public void doCommitLog() {
        String logAlias = mLogItem.getLogAlias();
        // For an intercepted alias, the item is uploaded at once through its LogStat and then also
        // committed the normal way.
        if (sCommitInterceptor != null && sCommitInterceptor.shouldInterceptor(logAlias)) {
            BizLog.get().uploadNow(mLogItem);
        }
        mLogItem.commit();

    }

    public BizLogBuilder eventOf(int eventCode) {
        // Codes of zero or below are ignored.
        if (eventCode > 0) {
            put("event_id", eventCode);
        }
        return this;
    }

    public BizLogBuilder eventOfItemClick() {
        put("event_id", 2101);
        return this;
    }

    public BizLogBuilder eventOfItemExpro() {
        put("event_id", 2201);
        return this;
    }

    public BizLogBuilder eventOfPageView() {
        put("event_id", 2001);
        return this;
    }

    public HashMap<String, String> getArgsMap() {
        // Returns a copy, so changes to it do not reach the builder.
        return new HashMap<>(mArgsMap);
    }

    public HashMap<String, String> getDataMap() {
        return mLogItem.getDataMap();
    }

    public String getKValue(String key) {
        String value = mLogItem.getValue(key);
        if (TextUtils.isEmpty(value)) {
            value = mArgsMap.get(key);
        }
        // Returns null when neither the item nor args holds the key.
        return value;
    }

    public BizLogBuilder goBack(boolean isFromGobBack) {
        // Stored in args as the string "true" or "false".
        setArgs("ac_go_back", isFromGobBack);
        return this;
    }

    public BizLogBuilder put(Bundle bundle) {
        if (bundle == null || bundle.size() <= 0) {
            return this;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only text, number and boolean values are kept; other Bundle values are skipped. The
            // filter may rename each key, and put drops a key that becomes null.
            if (!(value instanceof CharSequence || value instanceof Number || value instanceof Boolean)) {
                continue;
            }
            if (mBundleKeyFilter != null) {
                key = mBundleKeyFilter.filterBundleKey(key);
            }
            put(key, value);
        }
        return this;
    }

    public BizLogBuilder setArgs(Bundle bundle) {
        if (bundle == null || bundle.size() <= 0) {
            return this;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Applies the same value types and key filter as put(Bundle), but stores into args.
            if (!(value instanceof CharSequence || value instanceof Number || value instanceof Boolean)) {
                continue;
            }
            if (mBundleKeyFilter != null) {
                key = mBundleKeyFilter.filterBundleKey(key);
            }
            setArgs(key, value);
        }
        return this;
    }

    public BizLogBuilder setItemArgs(String itemId, String itemName, String itemType) {
        setArgs("item_id", itemId);
        setArgs("item_name", itemName);
        setArgs("item_type", itemType);
        return this;
    }

    /**
     * 手动设置page，用于需要手动设置spm的场景，如某一个activity中的某元素跳转到不同的activity
     * 注意：本方法必须在addPageChainLog()方法前调用
     */
    public BizLogBuilder setPage(String pageId) {
        // The value is stored in the item itself, so it is also present in the uploaded fields.
        put("set_page", pageId);
        return this;
    }

    public BizLogBuilder setPositionArgs(int position) {
        // Kept in args, where getKValue finds it as the position part of spm_cnt.
        setArgs("position", position);
        return this;
    }

    public BizLogBuilder setPriority(boolean isImmediate) {
        mLogItem.setPriority(isImmediate);
        return this;
    }

    public BizLogBuilder(BizLogBundleKeyFilter bundleKeyFilter, String eventAction,
                              String logAlias) {
        mBundleKeyFilter = bundleKeyFilter;
        // mLogItem is assigned before put, because put writes into it; ac_action is therefore
        // present from construction onward.
        mLogItem = BizLog.get().newItem(eventAction, logAlias);
        mLogItem.setContentDataParser(new BizContentParser());
        put("ac_action", eventAction);
    }

    public BizLogBuilder(BizLogBundleKeyFilter bundleKeyFilter, BizLogItem item) {
        // Sets neither a content parser nor ac_action; the item keeps whatever it already holds.
        mBundleKeyFilter = bundleKeyFilter;
        mLogItem = item;
    }

    /**
     * 默认新建为向biz_stat中写入日志
     */
    public static BizLogBuilder make(String eventAction) {
        return new BizLogBuilder(eventAction, "biz_stat");
    }

    @Override
    public BizLogBuilder clone() {
        // mArgsMap is not copied, so values set through setArgs on this builder are missing from
        // the clone.
        BizLogBuilder cloneBuilder = new BizLogBuilder(mBundleKeyFilter, mLogItem.clone());
        return cloneBuilder;
    }

    public BizLogBuilder put(String key, Object value) {
        if (key == null || value == null) {
            return this;
        }

        // Values are stored as their toString form, and an empty result is dropped. For example,
        // put("position", 3) stores "3".
        String strValue = value.toString();
        if (TextUtils.isEmpty(strValue)) {
            return this;
        }

        // The key passes through transformKey, which subclasses may override; setArgs does not
        // apply it.
        mLogItem.add(transformKey(key), strValue);
        return this;
    }

    public BizLogBuilder put(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.size() <= 0) {
            return this;
        }
        for (String key : jsonObject.keySet()) {
            put(key, jsonObject.get(key));
        }
        return this;
    }

    public BizLogBuilder setArgs(String key, Object value) {
        if (key == null || value == null) {
            return this;
        }

        String strValue = value.toString();
        if (TextUtils.isEmpty(strValue)) {
            return this;
        }

        // A later value for the same key replaces the earlier one.
        mArgsMap.put(key, strValue);

        return this;
    }

    public BizLogBuilder setArgs(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.size() <= 0) {
            return this;
        }
        for (String key : jsonObject.keySet()) {
            setArgs(key, jsonObject.get(key));
        }
        return this;
    }

    public BizLogBuilder put(Map map) {
        if (map == null || map.size() <= 0) {
            return this;
        }
        for (Object key : map.keySet()) {
            // Null keys are skipped, and the other keys are turned into strings with toString.
            if (key != null) {
                put(key.toString(), map.get(key));
            }
        }
        return this;
    }

    public BizLogBuilder setArgs(Map map) {
        if (map == null || map.size() <= 0) {
            return this;
        }
        for (Object key : map.keySet()) {
            if (key != null) {
                setArgs(key.toString(), map.get(key));
            }
        }
        return this;
    }

    public String transformKey(String oldKey) {
        return oldKey;
    }

    public static class BizContentParser implements BizLogItem.ContentDataParser {

        @Override
        public String buildUploadContent(Map<String, String> map) {
            JSONObject jsonObject = new JSONObject();
            // Every field is copied flat first, and then the "args" string is replaced by its
            // parsed form. For example, "{\"item_id\":\"7\"}" uploads as a nested object with
            // item_id 7.
            jsonObject.putAll(map);
            String args = map.get("args");
            if (!TextUtils.isEmpty(args)) {
                jsonObject.put("args", JSON.parse(args));
            }
            return jsonObject.toJSONString();
        }
    }
}
