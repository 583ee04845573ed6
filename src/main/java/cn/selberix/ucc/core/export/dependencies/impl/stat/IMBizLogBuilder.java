/*
 * Builds one log item per builder and commits it through BizLogHub. createStat or createTech gets
 * an item for the alias from the hub and sets ac_action. Callers then add fields with put2 or
 * putAll, whose keys are lowercased and mapped onto ac_ names by mapKey. commitAsync queues the
 * work on the hub's single executor, where prepareCommit adds time, session, network, identity and
 * platform fields, runs the optional static listener and adds a unique id last. Ordinary actions
 * are committed to the item, and a recsys_ copy is uploaded when a recid is present; actions
 * starting with ad_ are only uploaded through the hub.
 */
package cn.selberix.ucc.core.export.dependencies.impl.stat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;

import cn.selberix.ucc.tools.env.EnvConfig;
import cn.selberix.ucc.tools.log.LogDelegate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * desc     : 聊天日志统计builder
 */
public class IMBizLogBuilder {

    private static final String LOG_TAG = "IMBizLogBuilder";

    public static final String KEY_ACTION = "action";
    public static final String KEY_MODULE = "module";
    public static final String KEY_COUNT = "count";
    // 接收方Id
    public static final String KEY_TARGET_ID = "target_id";
    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String KEY_TYPE = "type";
    public static final String KEY_COST_TIME = "cost_time";
    public static final String KEY_CHAT_TYPE = "chat_type";
    public static final String KEY_RECID = "recid";
    public static final String KEY_CODE = "code";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_DATA_TYPE = "data_type";
    public static final String KEY_SENDER_APP_UID = "sender_app_uid";

    public static final String KEY_GROUP_ID = "group_id";

    // 发送时间
    public static final String KEY_SEND_TIME = "send_time";

    public static final String KEY_SEQ_NO = "seq_no";

    public static final String KEY_TRACE_ID = "trace_id";
    public static final String KEY_CHAIN_ID = "chain_id";

    public static final String KEY_PAGE = "page";
    public static final String KEY_PAGE_NAME = "page_name";
    public static final String KEY_MODULE_NAME = "module_name";
    public static final String KEY_COLUMN_NAME = "column_name";
    public static final String KEY_COLUMN_ELEMENT_NAME = "column_element_name";
    public static final String KEY_MESSAGE_INDEX = "message_index";
    public static final String KEY_GUID = "guid";

    public static final String KEY_FROM = "from";

    public static final String KEY_FROM_COLUMN = "from_column";
    public static final String KEY_FROM_COLUMN_POSITION = "from_column_position";
    public static final String KEY_ELEMENT = "element";
    public static final String KEY_SUCCESS = "success";

    public static final String KEY_COLUMN_POSITION = "column_position";
    public static final String KEY_POSITION_ALIAS = "position";
    public static final String KEY_COLUMN_ALIAS = "column";
    public static final String KEY_ELEMENT_ALIAS = "element";
    public static final String KEY_RECEIVED = "received";

    public final static String KEY_AD_POSITION = "ad_position";
    public final static String KEY_AD_MATERIAL = "ad_material";

    public final static String KEY_OTHER = "other";

    public static final String KEY_POSITION = "position";

    public static final String KEY_COLUMN = "column";

    public static final String KEY_K1 = "k1";
    public static final String KEY_K2 = "k2";
    public static final String KEY_K3 = "k3";
    public static final String KEY_K4 = "k4";
    public static final String KEY_K5 = "k5";
    public static final String KEY_K6 = "k6";
    public static final String KEY_K7 = "k7";
    public static final String KEY_K8 = "k8";
    public static final String KEY_K9 = "k9";

    public static final int RETRY_LIMIT = 4;

    private static final String AC_SOURCE = "ac_source";
    private static final String AC_TRACE = "ac_trace";
    private static final String AC_CT = "ac_ct";
    private static final String AC_FROM = "ac_from";
    private static final String AC_PAGE = "ac_page";
    private static final String AC_COLUMN = "ac_column";
    private static final String AC_POSITION = "ac_position";
    private static final String AC_ELEMENT = "ac_element";
    public static final String AC_ACTION = "ac_action";
    private static final String AC_CODE = "ac_code";
    public static final String AC_REPORT_TIME = "ac_report_time";
    private static final String AC_MESSAGE = "ac_message";
    private static final String AC_GO_BACK = "ac_go_back";
    private static final String AC_TIME = "ac_time";
    private static final String AC_MODULE = "ac_module";
    private static final String AC_COST_TIME = "ac_cost_time";
    private static final String AC_SESSION_ID = "ac_session_id";

    private static final String RECENT_ROOT_KEY = "recent_root";

    /**
     * Built once per process by getPlatformInfo and shared by every item.
     */
    private static Map<String, String> platformInfoCache;

    /**
     * The ID is made when the enum is first touched, so every log in one process run shares it.
     */
    public enum Lazy {
        INSTANCE;
        private final String SESSION_ID = UUID.randomUUID().toString();
    }

    private final BizLogItem bizLogItem;

    private final EnvConfig appEnv;

    private final KeyConverter keyConverter;

    public interface KeyConverter {
        String convert(String key);
    }

    /**
     * Called on the executor thread after the standard fields are added and before unique_log_id,
     * so any fields it puts are committed with the item.
     */
    public interface BeforeCommitListener {
        void onBeforeCommit(IMBizLogBuilder builder);
    }

    public static class DefaultKeyConverter implements IMBizLogBuilder.KeyConverter {
        @Override
        public String convert(String key) {
            // Returns null for keys that mapKey does not know, unlike put2, which then keeps the
            // lowercased key.
            return convertKey(key);
        }
    }

    private static final KeyConverter DEFAULT_KEY_CONVERTER = new DefaultKeyConverter();

    /**
     * @param action 行为事件
     */
    public static IMBizLogBuilder createStat(EnvConfig envConfig, String action) {
        return new IMBizLogBuilder(envConfig, action, LogAlias.STAT);
    }

    /**
     * @param action 行为事件
     */
    public static IMBizLogBuilder createTech(EnvConfig envConfig, String action) {
        return new IMBizLogBuilder(envConfig, action, LogAlias.TECH);
    }

    public static String convertKey(String key) {
        return mapKey(key);
    }

    /**
     * One listener for all builders; setting a new one replaces it, and null turns it off.
     */
    private static BeforeCommitListener beforeCommitListener;

    public static void setBeforeCommitListener(BeforeCommitListener l) {
        beforeCommitListener = l;
    }

    private IMBizLogBuilder(EnvConfig envConfig, String action, String logAlias) {
        this(envConfig, DEFAULT_KEY_CONVERTER, action, logAlias);
    }

    private IMBizLogBuilder(EnvConfig envConfig, KeyConverter converter, String action, String logAlias) {
        appEnv = envConfig;
        keyConverter = converter;
        // The first use creates the hub with this config. The action goes in through put2, so a
        // null or empty action is not stored.
        bizLogItem = BizLogHub.getInstance(envConfig).createItem(action, logAlias);
        put2(AC_ACTION, action);
    }

    // 基于已有的日志项构建，供clone使用
    private IMBizLogBuilder(EnvConfig envConfig, KeyConverter converter, BizLogItem item) {
        appEnv = envConfig;
        keyConverter = converter;
        bizLogItem = item;
    }

    @Override
    public IMBizLogBuilder clone() {
        // The new builder wraps a clone of the item, so later puts on it go to that clone rather
        // than to this builder's item.
        return new IMBizLogBuilder(appEnv, keyConverter, bizLogItem.clone());
    }

    public void commitAsync() {
        BizLogHub.getInstance(appEnv).execute(new Runnable() {
            @Override
            public void run() {
                // The action is read when the task runs, not when commitAsync was called.
                String action = getBizLogItem(IMBizLogBuilder.this).getValue(AC_ACTION);
                if (action != null && action.startsWith("ad_")) {
                    // This queues a second task, so an ad_ item is prepared behind anything
                    // submitted in the meantime.
                    commitAsyncAndPersist();
                } else {
                    commitBuilder(IMBizLogBuilder.this);
                }
            }
        });
    }

    public static void commitBuilder(IMBizLogBuilder builder) {
        builder.commitLog();
    }

    /**
     * Prepares the item and sends it through the hub's upload2, which hands it to the real-time
     * path of its LogStat; the item's own commit is not called.
     */
    public void commitAsyncAndPersist() {
        BizLogHub.getInstance(appEnv).execute(new Runnable() {
            @Override
            public void run() {
                prepareBuilder(IMBizLogBuilder.this);
                persistBuilder(IMBizLogBuilder.this);
            }
        });
    }

    public static void persistBuilder(IMBizLogBuilder builder) {
        builder.persistItem();
    }

    public static void prepareBuilder(IMBizLogBuilder builder) {
        builder.prepareCommit();
    }

    private void prepareCommit() {
        String rootPage = ActivityStatusManager2.getInstance().getRootActivity();
        // recent_root is added only while a root activity is set, that is, between setRootActivity
        // and the destruction of the last activity.
        if (!TextUtils.isEmpty(rootPage)) {
            bizLogItem.add(RECENT_ROOT_KEY, rootPage);
        }
        // ac_time is read back by addUniqueLogId, so it must be set before the id.
        bizLogItem.add(AC_TIME, String.valueOf(System.currentTimeMillis()));
        LogDelegate.debug(LOG_TAG, "IMBizLogBuilder beforeCommit: %s", bizLogItem);
        // This field goes through put2, so the key mapping applies; the other fields here use add
        // directly and skip put2's mapping and empty-value check.
        put2(AC_SESSION_ID, Lazy.INSTANCE.SESSION_ID);
        bizLogItem.add("network", NetworkUtils.getNetworkType(appEnv.application).getName());
        bizLogItem.add("app_uid", appEnv.identity);
        bizLogItem.add("app_device_id", appEnv.utdId);
        bizLogItem.add(getPlatformInfo(appEnv, appEnv.application));
        if (beforeCommitListener != null) {
            beforeCommitListener.onBeforeCommit(this);
        }
        // This is the last step, so the id reflects the final ac_action and ac_time.
        this.addUniqueLogId();
    }

    private void commitLog() {
        prepareCommit();
        bizLogItem.commit();
        /**
         * start 上报recSys
         */
        if (!TextUtils.isEmpty(bizLogItem.getValue(KEY_RECID))) {
            final String originalAc = bizLogItem.getValue(AC_ACTION);
            String recAc = "recsys_" + originalAc;
            // The copy is taken after prepareCommit, so it keeps ac_time, the session and the
            // platform fields. For example, action "click" with recid "r1" yields a copy with
            // ac_action "recsys_click" and a new unique_log_id, sent through upload2 instead of
            // commit.
            clone()
                    .put2(AC_ACTION, recAc)
                    .addUniqueLogId()
                    .persistItem();
        }
        /**
         * end 上报recSys
         */
    }

    /**
     * Lowercases the key and returns the name from the first matching rule, or null when none
     * match. For example, "Msg_Id" gives "guid", "slotId" gives "recid", "Page_Name" gives
     * "ac_page", "MODULE_NAME" gives "ac_ct", "AC_Extra" gives "ac_extra", "ad_material" is kept,
     * and "target_id" gives null.
     */
    private static String mapKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        String key2 = key.toLowerCase();
        if (key2.startsWith("ac_")) {
            // 已经是新key
            return key2;
        } else if ("msgid".equals(key2) || "msg_id".equals(key2) || "message_id".equals(key2)) {
            return KEY_GUID;
        } else if (KEY_RECID.equals(key2) || "rec_id".equals(key2) || "slotid".equals(key2) || "slot_id".equals(key2)) {
            return KEY_RECID;
        } else if (KEY_MODULE_NAME.equals(key2)) {
            return AC_CT;
        } else if (KEY_FROM.equals(key2)) {
            return AC_FROM;
        } else if (KEY_PAGE.equals(key2) || KEY_PAGE_NAME.equals(key2)) {
            return AC_PAGE;
        } else if (KEY_COLUMN_ALIAS.equals(key2) || KEY_COLUMN_NAME.equals(key2)) {
            return AC_COLUMN;
        } else if (KEY_POSITION_ALIAS.equals(key2) || KEY_COLUMN_POSITION.equals(key2)) {
            return AC_POSITION;
        } else if (KEY_ELEMENT_ALIAS.equals(key2) || KEY_COLUMN_ELEMENT_NAME.equals(key2)) {
            return AC_ELEMENT;
        } else if (KEY_AD_POSITION.equals(key2) || KEY_AD_MATERIAL.equals(key2)) {
            return key2;
        } else if (KEY_ACTION.equals(key2)) {
            return AC_ACTION;
        } else if (KEY_CODE.equals(key2)) {
            return AC_CODE;
        } else if (KEY_MESSAGE.equals(key2)) {
            return AC_MESSAGE;
        } else if (KEY_MODULE.equals(key2)) {
            return AC_MODULE;
        } else if (KEY_COST_TIME.equals(key2)) {
            return AC_COST_TIME;
        }
        return null;
    }

    /**
     * The first caller's context and config fix the values for the whole process, so the
     * resolution is not read again later. A 1080 by 2340 display gives "1080x2340", and no display
     * gives "0x0". The cached map itself is returned.
     */
    private static Map<String, String> getPlatformInfo(final EnvConfig envConfig, final Context context) {
        if (null == platformInfoCache) {
            synchronized (IMBizLogBuilder.class) {
                if (null == platformInfoCache) {
                    platformInfoCache = new HashMap<>();
                    platformInfoCache.put("platform", "android");
                    platformInfoCache.put("package_name", context.getPackageName());
                    platformInfoCache.put("version", "1.0");
                    platformInfoCache.put("version_code", String.valueOf(1L));
                    platformInfoCache.put("build", "21282493");
                    platformInfoCache.put("app_id", envConfig.appId);
                    platformInfoCache.put("os_id", DeviceInfo.getAndroidId(context));
                    Display display = DeviceInfo.getDisplay(context);
                    String screenInfo = display != null ? display.getWidth() + "x" + display.getHeight() : "0x0";
                    platformInfoCache.put("resolution", screenInfo);
                    platformInfoCache.put("brand", Build.BRAND);
                    platformInfoCache.put("model", Build.MODEL);
                    platformInfoCache.put("api_level", String.valueOf(Build.VERSION.SDK_INT));
                    platformInfoCache.put("rom", Build.DISPLAY);
                }
            }
        }
        return platformInfoCache;
    }

    /**
     * Falls back to the lowercased key when mapKey has no rule, so "Target_ID" is stored as
     * "target_id".
     */
    private String resolveKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String mappedKey = mapKey(key);
        if (TextUtils.isEmpty(mappedKey)) {
            mappedKey = key.toLowerCase();
        }
        return mappedKey;
    }

    /**
     * For example, "<uuid>_click_<ms>"; the random UUID keeps two logs with the same action and
     * time apart.
     */
    private IMBizLogBuilder addUniqueLogId() {
        // uuid+ac_action+ac_time
        String uniqueLogId = UUID.randomUUID().toString()
                + "_" + bizLogItem.getValue(AC_ACTION)
                + "_" + bizLogItem.getValue(AC_TIME);
        bizLogItem.add("unique_log_id", uniqueLogId);
        return this;
    }

    /**
     * @param key   为null时忽略
     * @param value 为null或转成空字符串时忽略
     * @return
     */
    public IMBizLogBuilder put2(String key, Object value) {
        if (key == null || value == null) {
            return this;
        }
        // The value is stored as its toString text; for example, put2("Page", 3) stores "3" under
        // "ac_page".
        String newValue = value.toString();
        if (TextUtils.isEmpty(newValue)) {
            return this;
        }
        bizLogItem.add(resolveKey(key), newValue);
        return this;
    }

    public IMBizLogBuilder putAll(Map map) {
        if (map != null && map.size() > 0) {
            for (Object k : map.keySet()) {
                if (k != null) {
                    // Each entry passes through put2, so null and empty values are dropped and
                    // keys are mapped; null keys are skipped here.
                    put2(k.toString(), map.get(k));
                }
            }
        }
        return this;
    }

    private void persistItem() {
        BizLogHub.getInstance(appEnv).upload2(bizLogItem);
    }

    /**
     * Exposes the live item, not a copy.
     */
    public static BizLogItem getBizLogItem(IMBizLogBuilder builder) {
        return builder.bizLogItem;
    }
}
