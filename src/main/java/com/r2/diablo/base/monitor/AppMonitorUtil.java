/*
 * Static reporting helper over AppMonitor and UT analytics. init() registers four stat points
 * (DiabloInit, Api, TaskLauncher, DiabloJsCall), each with fixed dimension and measure names. It
 * sets isAppMonitorEnabled only when all four registrations succeed. Each commit method is a no-op
 * unless the app options report a non-zero monitor status and that flag is true, so nothing is
 * reported before init() finishes. Stat commits must use the same names that were registered.
 * Alarm commits count successes and failures. The router and Windvane methods send UT custom hits
 * with event id 19999.
 */
package com.r2.diablo.base.monitor;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.analytics.DiablobaseAnalytics;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * AppMonitor工具类
 */
public class AppMonitorUtil {

    /**
     * Used only as the event name of the UT hits sent by the three router methods; it has no stat
     * registration.
     */
    public static final String MONITOR_POINT_ROUTER = "Router";// 路由访问监控
    public static final String MONITOR_POINT_INIT = "DiabloInit";
    /**
     * Shared by a registered duration stat and by the Api success/fail alarm counters.
     */
    private static final String MONITOR_POINT_COMPONENT_API = "Api";
    private static final String MONITOR_POINT_WINDVANE = "Windvane";

    public static final String MONITOR_POINT_TASK_LAUNCHER = "TaskLauncher";

    public static final String MONITOR_POINT_COMPONENT_INIT = "ComponentInit";

    /**
     * The *Init names are passed in by callers as init points; DiablobaseMedia.initialize reports
     * MEDIA_INIT to its performance and error monitors.
     */
    public static final String MONITOR_POINT_PERF_INIT = "PerfInit";
    public static final String MONITOR_POINT_CRASHLYTICS_INIT = "CrashlyticsInit";
    public static final String MONITOR_POINT_IMAGE_INIT = "ImageInit";
    public static final String MONITOR_POINT_MEDIA_INIT = "MediaInit";
    public static final String MONITOR_POINT_LOCALSTORAGE_INIT = "LocalStorageInit";
    public static final String MONITOR_POINT_ROUTER_INIT = "RouterInit";
    public static final String MONITOR_POINT_CONFIG_INIT = "ConfigInit";
    public static final String MONITOR_POINT_SECURITY_INIT = "SecurityInit";
    public static final String MONITOR_POINT_DOWNLOADER_INIT = "DownloaderInit";
    public static final String MONITOR_POINT_CLOUDSTORAGE_INIT = "CloudStorageInit";
    public static final String MONITOR_POINT_MESSAGING_INIT = "MessagingInit";
    public static final String MONITOR_POINT_DATA_INIT = "DataInit";
    public static final String MONITOR_POINT_ANALYTICS_INIT = "AnalyticsInit";
    public static final String MONITOR_POINT_WEBVIEW_INIT = "WebViewInit";


    /**
     * Used both for the registered jsBridge/async duration stat and for the JsCall success/fail
     * alarms.
     */
    private static final String MONITOR_POINT_DIABLO_JS_CALL = "DiabloJsCall";


    /**
     * First argument of every AppMonitor registration and commit here, and the first argument of
     * each UT hit.
     */
    private static final String MONITOR_MODULE = "Dialobase";
    private static final int BIZ_EVENT_ID = 19999;
    public static final String TAG = "DiabloMonitor";


    /**
     * Set true only at the end of a fully successful init(); every commit method checks it.
     */
    private static boolean isAppMonitorEnabled;

    public static void init() {
        try {
            // Analytics is started first; if it throws, the catch skips every registration below
            // and the flag keeps its earlier value.
            DiablobaseAnalytics.getInstance().initialize();

            // Reset before registering so that a rerun that fails partway leaves reporting
            // switched off.
            isAppMonitorEnabled = false;
            DimensionSet dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("appName");
            dimensionSet.addDimension("appVersion");
            dimensionSet.addDimension("sdkVersion");
            dimensionSet.addDimension("initTask");
            dimensionSet.addDimension("isSuccess");
            // 最大设为12小时
            MeasureSet measureSet = MeasureSet.create();
            // 12 * 60 * 60 * 1000 gives an upper bound of 43,200,000 for both timestamps.
            measureSet.addMeasure(createMeasuerWithRange("startTime", 0d, 12 * 60 * 60 * 1000d));
            measureSet.addMeasure(createMeasuerWithRange("endTime", 0d, 12 * 60 * 60 * 1000d));
            // The commit in commitComponentInitMonitor must set exactly these five dimensions and
            // two measures under this point.
            AppMonitor.register(MONITOR_MODULE, MONITOR_POINT_INIT, measureSet, dimensionSet);


            // A fresh set is created for each point, so registrations do not share dimension
            // objects.
            dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("appName");
            dimensionSet.addDimension("appVersion");
            dimensionSet.addDimension("sdkVersion");
            dimensionSet.addDimension("api");
            dimensionSet.addDimension("isSuccess");
            dimensionSet.addDimension("retCode");
            // 最大设为12小时
            measureSet = MeasureSet.create();
            // 12 * 60 * 60 gives 43,200, which is a thousandth of the bound used for the
            // DiabloInit timestamps.
            measureSet.addMeasure(createMeasuerWithRange("duration", 0d, 12 * 60 * 60d));
            AppMonitor.register(MONITOR_MODULE, MONITOR_POINT_COMPONENT_API, measureSet, dimensionSet);

            dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("appName");
            dimensionSet.addDimension("appVersion");
            dimensionSet.addDimension("sdkVersion");
            dimensionSet.addDimension("task");
            dimensionSet.addDimension("processName");
            // 最大设为12小时
            measureSet = MeasureSet.create();
            measureSet.addMeasure(createMeasuerWithRange("duration", 0d, 12 * 60 * 60d));
            AppMonitor.register(MONITOR_MODULE, MONITOR_POINT_TASK_LAUNCHER, measureSet, dimensionSet);

            dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("appName");
            dimensionSet.addDimension("appVersion");
            dimensionSet.addDimension("sdkVersion");
            dimensionSet.addDimension("jsBridge");
            dimensionSet.addDimension("async");
            // 最大设为12小时
            measureSet = MeasureSet.create();
            measureSet.addMeasure(createMeasuerWithRange("duration", 0d, 12 * 60 * 60d));
            AppMonitor.register(MONITOR_MODULE, MONITOR_POINT_DIABLO_JS_CALL, measureSet, dimensionSet);

            // Reached only if all four register calls returned without throwing.
            isAppMonitorEnabled = true;
        } catch (Throwable e) {
            // Catching Throwable also covers NoClassDefFoundError when the AppMonitor library is
            // absent at runtime. In that case reporting stays disabled and every commit becomes a
            // no-op.
            L.e("DiabloMonitorAppMonitor not found");
        }
    }

    /**
     * 创建监控指标
     *
     * @param name 指标名称
     * @param min  指标最小值
     * @param max  指标最大值
     */
    private static Measure createMeasuerWithRange(String name, double min, double max) {
        // Builds a measure whose accepted range is min to max, for example 0 to 43,200 for a
        // duration.
        Measure measure = new Measure(name);
        measure.setRange(min, max);
        return measure;
    }

    /**
     * @param accessPoint Diablo框架刚刚启动,监控某个任务（onCreate开始）PV:任务完成数量,可以监控最终耗时
     * @param success     init是否成功
     * @param start       onCreate任务开始的时间戳
     * @param end         任务完成的时间戳。
     */
    public static void commitComponentInitMonitor(String accessPoint, boolean success, long start, long end) {
        // Example: if getMonitorStatus() returns 0, or init() never succeeded, the method returns
        // without reporting or logging anything.
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            try {
                DimensionValueSet dimensionValueSet = DimensionValueSet.create();
                dimensionValueSet.setValue("appName", DiablobaseApp.getInstance().getOptions().getAppName());
                dimensionValueSet.setValue("appVersion", DiablobaseApp.getInstance().getOptions().getAppVersion());
                // Hard-coded to the same version string that DiablobaseMediaRegister registers for
                // diablo-media.
                dimensionValueSet.setValue("sdkVersion", "1.0.6.15");
                dimensionValueSet.setValue("initTask", accessPoint);
                // Dimension values are strings, so the boolean is sent as "true" or "false".
                dimensionValueSet.setValue("isSuccess", success ? "true" : "false");
                MeasureValueSet value = MeasureValueSet.create();
                // Committed as given; callers pass offsets from the app's start (MonitorImpl).
                value.setValue("startTime", start);
                value.setValue("endTime", end);
                // This commit goes to the DiabloInit point, whose dimensions were registered in
                // init().
                AppMonitor.Stat.commit(MONITOR_MODULE, MONITOR_POINT_INIT, dimensionValueSet, value);
                L.d(TAG + " ==> component:" + accessPoint + " ==> measureValueSet:"
                        + "start:" + start + ",endTime:" + end);
            } catch (Exception e) {
                // Failures are only logged; the caller never sees an exception from this method.
                L.e(TAG + " ==> AppMonitor commitComponentInitMonitor exception" + e.getMessage());
            }
        }
    }

    /**
     * Dialoto业务组件成功率监控
     *
     * @param component 组件名称
     * @param point     监控点
     */
    public static void commitComponentInitSuccess(String component, String point) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            // Unlike the stat commits, this call is not inside a try block, so an exception from
            // AppMonitor reaches the caller.
            AppMonitor.Alarm.commitSuccess(MONITOR_MODULE, component, point);
            L.d(TAG + " ==> component:" + component + " ==> name:"
                    + point + ",==>success");
        }
    }

    /**
     * Dialobase业务组建异常情况上报
     *
     * @param component
     * @param errorCode
     * @param errorMsg
     * @param accessPoint
     */
    public static void commitComponentInitError(String component, String errorCode, String errorMsg, String accessPoint) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            // The component name is used as the alarm's monitor point and accessPoint as its
            // argument. The call is identical to commitComponentError.
            AppMonitor.Alarm.commitFail(MONITOR_MODULE, component, accessPoint, errorCode, errorMsg);
            L.d(TAG + " ==> component:" + component + " ==> errorCode:"
                    + errorCode + ",==>errorMsg:" + errorMsg);
        }
    }

    /**
     * Dialobase业务组件异常情况上报
     */
    public static void commitComponentError(String component, String errorCode, String errorMsg, String accessPoint) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            // Same alarm call and log as commitComponentInitError; only the method name differs.
            AppMonitor.Alarm.commitFail(MONITOR_MODULE, component, accessPoint, errorCode, errorMsg);
            L.d(TAG + " ==> component:" + component + " ==> errorCode:"
                    + errorCode + ",==>errorMsg:" + errorMsg);
        }
    }

    /**
     * Diablobase Api出错统计
     *
     * @param errorCode
     * @param errorMsg
     */
    public static void commitComponentApiError(String errorCode, String errorMsg, String api) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            // Every API failure is counted under the single Api point, and the api name tells the
            // failures apart.
            AppMonitor.Alarm.commitFail(MONITOR_MODULE, MONITOR_POINT_COMPONENT_API, api, errorCode, errorMsg);
            L.d(TAG + " ==> component:" + MONITOR_POINT_COMPONENT_API + " ==> api:"
                    + api + ",==>errorCode:" + errorCode);
        }
    }

    /**
     * 记录Api监控数据
     *
     * @param api     接口名称
     * @param success 接口是否成功
     * @param retCode 返回值
     * @param cost    耗时
     */
    public static void commitComponentApiMonitor(String api, boolean success, String retCode, long cost) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            try {
                DimensionValueSet dimensionValueSet = DimensionValueSet.create();
                dimensionValueSet.setValue("appName", DiablobaseApp.getInstance().getOptions().getAppName());
                dimensionValueSet.setValue("appVersion", DiablobaseApp.getInstance().getOptions().getAppVersion());
                dimensionValueSet.setValue("sdkVersion", "1.0.6.15");
                dimensionValueSet.setValue("api", api);
                dimensionValueSet.setValue("isSuccess", success ? "true" : "false");
                // retCode is the sixth dimension registered for the Api point in init().
                dimensionValueSet.setValue("retCode", retCode);
                MeasureValueSet value = MeasureValueSet.create();
                // The cost is stored as the duration measure, which was registered with the range
                // 0 to 43,200.
                value.setValue("duration", cost);
                AppMonitor.Stat.commit(MONITOR_MODULE, MONITOR_POINT_COMPONENT_API, dimensionValueSet, value);
                L.d(TAG + " ==> component:" + MONITOR_POINT_COMPONENT_API + " ==> measureValueSet:"
                        + "api:" + api + ",duration:" + cost);
            } catch (Exception e) {
                L.e(TAG + " ==> AppMonitor commitComponentApiMonitor exception," + e.getMessage());
            }
        }
    }

    /**
     * Diablobase Api成功率
     *
     * @param api
     */
    public static void commitComponentApiSuccess(String api) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            AppMonitor.Alarm.commitSuccess(MONITOR_MODULE, MONITOR_POINT_COMPONENT_API, api);
            L.d(TAG + " ==> component:" + MONITOR_POINT_COMPONENT_API + " ==> api:"
                    + api + ",==>success");
        }
    }

    /**
     * 统计Windvane的UT打点
     */
    public static void commitWindvaneEventUT(HashMap<String, String> map) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            try {
                // The hit is built from the module name, event id 19999, the Windvane point name
                // and the caller's map of properties.
                UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder(MONITOR_MODULE, BIZ_EVENT_ID, MONITOR_POINT_WINDVANE, null, null, map);
                UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
                L.d(TAG + " ==> component:" + MONITOR_POINT_WINDVANE + " ==> data:" + map.toString());
            } catch (Exception e) {
                L.e(TAG + " ==> AppMonitor commitWindvaneEventUT exception," + e.getMessage());
            }
        }
    }

    /**
     * 统计Router的UT打点
     */
    public static void commitPageRouter(String accessPoint, String ret, String params) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            try {
                // A fresh map is built on each call. The keys pageType, ret and params are shared
                // by all three router methods.
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("pageType", accessPoint);
                dataMap.put("ret", ret);
                dataMap.put("params", params);

                UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder(MONITOR_MODULE, BIZ_EVENT_ID,
                        MONITOR_POINT_ROUTER, null, null, dataMap);
                UTAnalytics.getInstance().getDefaultTracker().send(builder.build());

                L.d(TAG + " ==> component:" + MONITOR_POINT_ROUTER + " ==> data:" + dataMap.toString());
            } catch (Exception e) {
                // Unlike the other handlers, this log line does not include the exception message.
                L.e(TAG + " ==> AppMonitor commitPageRouter exception");
            }
        }
    }

    /**
     * 统计Router的UT打点
     */
    public static void commitTargetRouter(String pageType, String ret, String params) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            try {
                Map<String, String> dataMap = new HashMap<>();
                // Same map and hit as commitPageRouter; only the parameter name of the page type
                // differs.
                dataMap.put("pageType", pageType);
                dataMap.put("ret", ret);
                dataMap.put("params", params);

                UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder(MONITOR_MODULE, BIZ_EVENT_ID,
                        MONITOR_POINT_ROUTER, null, null, dataMap);
                UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
                L.d(TAG + " ==> component:" + MONITOR_POINT_ROUTER + " ==> data:" + dataMap.toString());
            } catch (Exception e) {
                L.e(TAG + " ==> AppMonitor commitTargetRouter exception," + e.getMessage());
            }
        }
    }

    /**
     * 统计Router的UT打点
     */
    public static void commitUriRouter(String accessPoint, String ret, String params) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            try {
                Map<String, String> data = new HashMap<>();
                data.put("pageType", accessPoint);
                data.put("ret", ret);
                data.put("params", params);

                // Same hit shape as the other two router methods; all three report under the
                // Router event name.
                UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder(MONITOR_MODULE, BIZ_EVENT_ID,
                        MONITOR_POINT_ROUTER, null, null, data);
                UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
                L.d(TAG + " ==> component:" + MONITOR_POINT_ROUTER + " ==> data:" + data.toString());
            } catch (Exception e) {
                L.e(TAG + " ==> AppMonitor commitUriRouter exception," + e.getMessage());
            }
        }
    }


    /**
     * 上报监控点失败
     */
    public static void commitFail(String component, String errorCode, String errorMsg, String accessPoint) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            // Same alarm as commitComponentInitError but without the debug log.
            AppMonitor.Alarm.commitFail(MONITOR_MODULE, component, accessPoint, errorCode, errorMsg);
        }
    }


    /**
     * 上报监控点成功
     */
    public static void commitSuccess(String component, String accessPoint) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            // Success counterpart of commitFail, also without a log line.
            AppMonitor.Alarm.commitSuccess(MONITOR_MODULE, component, accessPoint);
        }
    }

    /**
     * 节点启动监控
     *
     * @param task
     * @param processName
     * @param init
     */
    public static void commitComponentLaunchMonitor(String task, String processName, long init) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            try {
                DimensionValueSet dimensionValueSet = DimensionValueSet.create();
                dimensionValueSet.setValue("appName", DiablobaseApp.getInstance().getOptions().getAppName());
                dimensionValueSet.setValue("appVersion", DiablobaseApp.getInstance().getOptions().getAppVersion());
                dimensionValueSet.setValue("sdkVersion", "1.0.6.15");
                dimensionValueSet.setValue("task", task);
                // processName is a registered dimension, so the same task can be reported
                // separately for each process.
                dimensionValueSet.setValue("processName", processName);
                MeasureValueSet value = MeasureValueSet.create();
                // The init argument is committed as the TaskLauncher duration, which is bounded 0
                // to 43,200.
                value.setValue("duration", init);
                AppMonitor.Stat.commit(MONITOR_MODULE, MONITOR_POINT_TASK_LAUNCHER, dimensionValueSet, value);
                L.d(TAG + " ==> component:" + MONITOR_POINT_TASK_LAUNCHER + " ==> task:" + task + ",duration:" + init);
            } catch (Exception e) {
                L.e(TAG + " ==> AppMonitor commitComponentLaunchMonitor exception" + e.getMessage());
            }
        }
    }


    /**
     * DiabloJsCall出错统计
     *
     * @param errorCode
     * @param errorMsg
     */
    public static void commitDiabloJsCallFail(String errorCode, String errorMsg, String api) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            // The api argument identifies which JS call failed under the shared DiabloJsCall
            // point.
            AppMonitor.Alarm.commitFail(MONITOR_MODULE, MONITOR_POINT_DIABLO_JS_CALL, api, errorCode, errorMsg);
            L.d(TAG + " ==> component:" + MONITOR_POINT_DIABLO_JS_CALL + " ==> api:"
                    + api + ",==>errorCode:" + errorCode);
        }
    }

    /**
     * 记录JsBridge监控数据
     *
     * @param jsBridge 接口名称
     * @param cost     耗时
     */
    public static void commitDiabloJsBridgeMonitor(String jsBridge, boolean async, long cost) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            try {
                DimensionValueSet dimensionValueSet = DimensionValueSet.create();
                dimensionValueSet.setValue("appName", DiablobaseApp.getInstance().getOptions().getAppName());
                dimensionValueSet.setValue("appVersion", DiablobaseApp.getInstance().getOptions().getAppVersion());
                dimensionValueSet.setValue("sdkVersion", "1.0.6.15");
                dimensionValueSet.setValue("jsBridge", jsBridge);
                // async is a string dimension registered in init(), so the boolean is sent as
                // "true" or "false".
                dimensionValueSet.setValue("async", async ? "true" : "false");
                MeasureValueSet value = MeasureValueSet.create();
                value.setValue("duration", cost);
                // The stat shares the DiabloJsCall point with the success and fail alarms, but
                // uses the jsBridge and async dimensions.
                AppMonitor.Stat.commit(MONITOR_MODULE, MONITOR_POINT_DIABLO_JS_CALL, dimensionValueSet, value);
                L.d(TAG + " ==> component:" + MONITOR_POINT_DIABLO_JS_CALL + " ==> measureValueSet:"
                        + "action:" + jsBridge + ",duration:" + cost);
            } catch (Exception e) {
                L.e(TAG + " ==> AppMonitor commitDiabloJsBridgeApiMonitor exception," + e.getMessage());
            }
        }
    }

    /**
     * DiabloJsCall成功率
     *
     * @param action
     */
    public static void commitDiabloJsCallSuccess(String action) {
        if (DiablobaseApp.getInstance().getOptions().getMonitorStatus() != 0
                && isAppMonitorEnabled) {
            // Success counterpart of commitDiabloJsCallFail; like the other alarms, it is not
            // wrapped in a try block.
            AppMonitor.Alarm.commitSuccess(MONITOR_MODULE, MONITOR_POINT_DIABLO_JS_CALL, action);
            L.d(TAG + " ==> component:" + MONITOR_POINT_DIABLO_JS_CALL + " ==> action:"
                    + action + ",==>success");
        }
    }

}
