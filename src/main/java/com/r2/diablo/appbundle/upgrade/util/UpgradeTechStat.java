/*
 * Assembles flat string maps that describe one upgrade step and sends them to one of two reporting
 * sinks, or returns them from the two build overloads. Each sender sets a stage (CHECK, DOWNLOAD
 * or INSTALL from AfuMonitor.State), an element name and any error fields. Every method that takes
 * an UpgradeInfo then merges getStatMap last, so the shared upgrade fields win over any same key
 * set before them. Only statCheck and statCheckFail skip those fields, which lets them report
 * before any UpgradeInfo exists.
 */
package com.r2.diablo.appbundle.upgrade.util;

import com.r2.diablo.appbundle.upgrade.UpgradeConfiguration;
import com.r2.diablo.appbundle.upgrade.UpgradeManager;
import com.r2.diablo.appbundle.upgrade.afu.AfuMonitor;
import com.r2.diablo.appbundle.upgrade.model.UpgradeInfo;
import com.r2.diablo.sdk.techmonitor.DiabloTechMonitor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import alnevik.afu.core.stat.StatEvents;

/**
 * Builds flat string maps for upgrade tracking events. Maps go either to DiabloTechMonitor under
 * the "AfuLog" business key or to StatEvents.reportMap.
 */
public class UpgradeTechStat {
    /**
     * Passed as the first argument to every DiabloTechMonitor.commit call here; the
     * StatEvents.reportMap paths never use it.
     */
    private static final String BIZ = "AfuLog";
    public static final String KEY_BIZ = "ac_action";

    /**
     * Error code and message keys, filled by build, the download methods and
     * statDownloadInfoError; the install and check senders leave them out.
     */
    public static final String KEY_CODE = "errorCode";
    public static final String KEY_MSG = "errorMsg";
    // 升级时间
    public static final String KEY_TIME = "time";
    // 耗时
    public static final String KEY_COST = "cost";

    // 升级阶段
    public static final String KEY_STATE = "state";
    /**
     * Holds either the caller's event id or a fixed outcome word such as "fail" or "check",
     * depending on the method.
     */
    public static final String KEY_ELE = "column_element_name";

    // 升级类型
    public static final String KEY_1 = "k1";
    // 升级版本号
    public static final String KEY_2 = "k2";
    // ID
    public static final String KEY_3 = "k3";
    // 下载地址
    public static final String KEY_4 = "k4";
    // 升级场景
    public static final String KEY_SCENE = "scence";

    /**
     * Only statDownloadCheck sets this key, and it stores the same text as KEY_MSG.
     */
    public static final String KEY_9 = "k9";

    // 升级失败原因
    public static final String KEY_FAIL_REASON = "fail_reason";

    /**
     * 构建埋点参数
     *
     * @param action    事件
     * @param validInfo 升级信息
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     *
     * @return 参数
     */
    public static Map<String, String> build(String action, UpgradeInfo validInfo, int errorCode, String errorMsg) {
        // Code and message are put after StatEvents.buildParams, so they overwrite any same keys it returns.
        // getStatMap is merged last and overwrites both.
        Map<String, String> map = StatEvents.buildParams(action);
        map.put(KEY_CODE, String.valueOf(errorCode));
        map.put(KEY_MSG, errorMsg);
        map.putAll(getStatMap(validInfo));
        return map;
    }

    /**
     * Returns the upgrade fields shared by most events. A null info gives an empty map, so merging
     * it changes nothing. k1 is skipped when the nested info is null, while k2 and k3 are put even
     * when their values are null, which HashMap allows.
     */
    private static Map<String, String> getStatMap(UpgradeInfo validInfo) {
        Map<String, String> map = new HashMap<>();
        if (validInfo == null) {
            return map;
        }
        if (validInfo.getUpgradeInfo() != null) {
            map.put(KEY_1, validInfo.getUpgradeInfo().getType());
        }
        map.put(KEY_2, validInfo.getVersionName());
        map.put(KEY_3, validInfo.getBuildId());
        try {
            // The URL is percent-encoded so that it stays one flat value; for example "a b&c"
            // becomes "a+b%26c".
            map.put(KEY_4, URLEncoder.encode(validInfo.getDownloadUrl(), "UTF-8"));
        } catch (UnsupportedEncodingException ignore) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, k4 would simply be absent.
            AfuLogger.e(ignore);
        }

        // The UpgradeManager singleton is read on every call, so the baseline keys appear only
        // while getConfig returns a configuration.
        UpgradeConfiguration config = UpgradeManager.getInstance().getConfig();
        if (config != null) {
            map.put("afu_baseline", config.getAfuBaselineVersion());
            map.put("diablo_baseline", config.getDiabloBaselineVersion());
        }

        return map;
    }

    /**
     * 检查阶段通用，不用区分是否有升级info信息
     *
     * @param eventName 事件名称
     */
    public static void statCheck(String eventName) {
        // Sends only the element name, with no stage or upgrade fields.
        Map<String, String> map = new HashMap<>();
        map.put(UpgradeTechStat.KEY_ELE, eventName);
        DiabloTechMonitor.commit(BIZ, map);
    }

    /**
     * The reason text goes into fail_reason; no error code or upgrade fields are added.
     */
    public static void statCheckFail(String reason) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_STATE, AfuMonitor.State.CHECK.name());
        map.put(KEY_ELE, "fail");
        map.put(KEY_FAIL_REASON, reason);
        DiabloTechMonitor.commit(BIZ, map);
    }

    /**
     * 下载阶段
     *
     * @param eventId       事件名称
     */
    public static void statDownload(UpgradeInfo upgradeInfo, String eventId, Map<String, String> params) {
        // A null map is replaced by a new one. A non-null map is filled in place, so the caller's
        // map ends up holding the stage and upgrade fields.
        if (null == params) {
            params = new HashMap<>();
        }
        params.put(KEY_STATE, AfuMonitor.State.DOWNLOAD.name());
        params.put(KEY_ELE, eventId);
        // Download events report success: code "0" and an empty message.
        params.put(KEY_CODE, String.valueOf(0));
        params.put(KEY_MSG, "");
        params.putAll(getStatMap(upgradeInfo));
        StatEvents.reportMap(params);
    }

    /**
     * 下载检查阶段后发生的错误
     *
     * @param validInfo 升级信息
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    public static void statDownloadCheck(UpgradeInfo validInfo, int errorCode, String errorMsg) {
        // This is reported under the CHECK stage even though it follows a download, with the error
        // text stored under both k9 and errorMsg.
        Map<String, String> map = new HashMap<>();
        map.put(KEY_STATE, AfuMonitor.State.CHECK.name());
        map.put(KEY_ELE, "check");
        map.put(KEY_9, errorMsg);
        map.put(UpgradeTechStat.KEY_CODE, String.valueOf(errorCode));
        map.put(UpgradeTechStat.KEY_MSG, errorMsg);
        map.putAll(getStatMap(validInfo));

        StatEvents.reportMap(map);
    }

    /**
     * The message appears twice, as fail_reason and as errorMsg, alongside the numeric code.
     */
    public static void statDownloadFail(UpgradeInfo validInfo, int errorCode, String errorMsg) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_STATE, AfuMonitor.State.DOWNLOAD.name());
        map.put(KEY_ELE, "fail");
        map.put(KEY_FAIL_REASON, errorMsg);
        map.put(UpgradeTechStat.KEY_CODE, String.valueOf(errorCode));
        map.put(UpgradeTechStat.KEY_MSG, errorMsg);
        map.putAll(getStatMap(validInfo));
        StatEvents.reportMap(map);
    }

    public static void statDownloadInfoError(UpgradeInfo validInfo, String errorMsg) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_STATE, AfuMonitor.State.CHECK.name());
        map.put(KEY_ELE, "fail");
        map.put(KEY_FAIL_REASON, errorMsg);
        // The code is fixed at -1 because the caller supplies only a message.
        map.put(UpgradeTechStat.KEY_CODE, String.valueOf(-1));
        map.put(UpgradeTechStat.KEY_MSG, errorMsg);
        map.putAll(getStatMap(validInfo));
        StatEvents.reportMap(map);
    }

    /**
     * 安装阶段
     *
     * @param upgradeInfo 升级info
     * @param eventId     action
     */
    public static void statInstall(UpgradeInfo upgradeInfo, String eventId, Map<String, String> params) {

        // Same in-place rule as statDownload, but the map goes to DiabloTechMonitor and gets no
        // code or message fields.
        if (null == params) {
            params = new HashMap<>();
        }
        params.put(KEY_STATE, AfuMonitor.State.INSTALL.name());
        params.put(KEY_ELE, eventId);
        params.putAll(getStatMap(upgradeInfo));
        DiabloTechMonitor.commit(BIZ, params);
    }

    public static void statInstallFail(UpgradeInfo upgradeInfo, String eventId) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_STATE, AfuMonitor.State.INSTALL.name());
        map.put(KEY_ELE, "fail");
        // The eventId argument is stored as the failure reason, not as the element name.
        map.put(KEY_FAIL_REASON, eventId);
        map.putAll(getStatMap(upgradeInfo));
        DiabloTechMonitor.commit(BIZ, map);
    }


    /**
     * The caller's map is filled in place and gains only the element name.
     */
    public static void statCheck(String eventId, Map<String, String> map) {
        if (null == map) {
            map = new HashMap<>();
        }
        map.put(UpgradeTechStat.KEY_ELE, eventId);
        DiabloTechMonitor.commit(BIZ, map);
    }

    public static Map<String, String> build(String action, UpgradeInfo validInfo, String... keyValues) {
        // Upgrade info keys are merged after StatEvents.buildParams, so they win over same-named pairs in keyValues.
        Map<String, String> map = StatEvents.buildParams(action, keyValues);
        map.putAll(getStatMap(validInfo));
        return map;
    }
}
