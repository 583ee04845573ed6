/*
 * Sends one apm record per upgrade phase result to two sinks: AppMonitor's stat point registered
 * under module "diablo" and point "afu", and DiabloTechMonitor under the "AfuMonitor" tag.
 * apmCommit registers the point through init on first use, builds the dimension values and the
 * single cost measure and commits them. It then adds cost and, on failure, the error message to
 * the dimension map for the tech monitor. State names the phase being reported.
 */
package com.r2.diablo.appbundle.upgrade.afu;

import android.text.TextUtils;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.arch.library.base.util.JsonUtil;
import com.r2.diablo.middleware.core.common.SplitLog;
import com.r2.diablo.sdk.techmonitor.DiabloTechMonitor;

import java.util.Map;

/**
 * apm 监控方案
 */
public class AfuMonitor {

    private static final String TAG = "AfuMonitor";
    /**
     * Flipped to true once init has registered the measure point, so later commits skip
     * registration.
     */
    private static boolean isInit;

    public static final String MODULE = "diablo";

    public static final String POINT = "afu";

    /**
     * Dimension values are all strings, so a failed CHECK with code 3 yields state "CHECK",
     * success "false", errorCode "3"; the whole body is wrapped so any exception is logged and
     * swallowed.
     */
    public static void apmCommit(String apkVer,State state, boolean isSuccess, long cost, int errorCode, String errorMsg) {
        try {
            if (!isInit) {
                init();
            }
            // 如果dimension value不是String类型时，请转换成String类型填入
            DimensionValueSet dimensionValues = DimensionValueSet.create();
            dimensionValues.setValue("state", state.name());
            dimensionValues.setValue("success", String.valueOf(isSuccess));
            dimensionValues.setValue("errorCode", String.valueOf(errorCode));
            // afu 版本
            dimensionValues.setValue("afu_version", "1.0.39.03");
            dimensionValues.setValue("apk_version", apkVer);

            // measureValues中填入的measure值必须都在注册时的measure中声明
            MeasureValueSet measureValues = MeasureValueSet.create();
            measureValues.setValue("cost", cost);

            AppMonitor.Stat.commit(MODULE, POINT, dimensionValues, measureValues);

            // Cost and errorMsg are added only after the AppMonitor commit, for the tech monitor
            // record; errorMsg only for failures with a non-empty message.
            Map<String, String> map = dimensionValues.getMap();
            map.put("cost",String.valueOf(cost));
            if (!isSuccess && !TextUtils.isEmpty(errorMsg)){
                map.put("errorMsg",errorMsg);
            }
            AfuLogger.d("afu_monitor#state: %s, map: %s",state.name(),JsonUtil.toJSONString(map));
            DiabloTechMonitor.commit(TAG,map);

        } catch (Exception e) {
            SplitLog.e(TAG, "commit error", e);
        }
    }

    private static void init() {
        // Registers three dimensions and one measure; every measure set in apmCommit has to appear
        // in this measure set.
        String dimensions[] = {"state", "success", "errorCode"};
        String measures[] = {"cost"};
        DimensionSet dimensionSet = null;
        dimensionSet = DimensionSet.create(dimensions);
        AppMonitor.register(MODULE, POINT, MeasureSet.create(measures), dimensionSet);
        isInit = true;
    }

    /**
     * Constant names have to match the upper-cased state strings AfuStatReporterImpl derives,
     * since it maps them with valueOf.
     */
    public enum State {
        CHECK, // 检查更新
        DOWNLOAD, // 下载过程用时
        PRELOAD, // 预加载用时
        LOAD, // 进入加载用时
        INSTALL, // 安装用时
        PRELOAD_CHECK // 预加载校验
    }
}
