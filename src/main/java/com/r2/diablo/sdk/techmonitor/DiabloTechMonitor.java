/*
 * Collects technical monitoring key-value records in a lazily registered DiabloLog store and
 * uploads them in batches through an MTOP POST request. commit(biz, kv) registers the store on
 * first use, then appends one item; DiabloLog later hands stored log strings to an upload
 * callback, which reshapes each with getBizJsonObj and sends the batch through the private commit,
 * whose response handler reports success or failure to DiabloLog's listener. isLogEnable, shared
 * by every path, decides whether caught exceptions are logged.
 */
package com.r2.diablo.sdk.techmonitor;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.component.diablolog.DiabloLog;
import com.r2.diablo.arch.component.diablolog.IDiabloLogReport;
import com.r2.diablo.arch.component.diablolog.IDiabloLogReportListener;
import com.r2.diablo.arch.component.diablolog.IDiabloLogStat;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.DiablobaseOptions;
import com.r2.diablo.base.data.DiablobaseData;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

public class DiabloTechMonitor {
    /**
     * Checked before each caught exception is logged; registration turns it on when the app
     * options report debug mode.
     */
    public static boolean isLogEnable = false;
    private static final String BIZ = "tech_monitor";

    /**
     * Volatile so the double-checked lock in commit sees a fully registered store from any thread.
     */
    private static volatile DiabloLog techMonitor;


    public static void commit(@NonNull String biz, @NonNull Map<String, String> kv) {
        // The unlocked check skips the lock once registered; the second check inside the lock
        // keeps two threads from both registering.
        if (techMonitor == null) {
            synchronized (DiabloTechMonitor.class) {
                if (techMonitor == null) {
                    techMonitor = DiabloLog.register(
                            DiablobaseApp.getInstance().getApplicationContext(),
                            BIZ,
                            new IDiabloLogStat() {
                                @Override
                                public int logFlushInterval() {
                                    // Each interval is written as seconds times 1000: 5000 here,
                                    // 30000 for low priority and 10000 for high priority sends.
                                    return 5 * 1000;
                                }

                                @Override
                                public int lowPrioritySendInterval() {
                                    return 30 * 1000;
                                }

                                @Override
                                public int highPrioritySendInterval() {
                                    return 10 * 1000;
                                }
                            },
                            new IDiabloLogReport() {
                                @Override
                                public void upload(String log, IDiabloLogReportListener listener) {
                                    // Wraps the single log in a one-element array so both upload
                                    // paths share the batch commit; if building or sending throws,
                                    // the exception is only logged and no result is reported from
                                    // here.
                                    try {
                                        JSONArray array = new JSONArray();
                                        array.add(getBizJsonObj(log));
                                        commit(array, listener);
                                    } catch (Exception e) {
                                        if (isLogEnable) {
                                            Log.e(BIZ, Log.getStackTraceString(e));
                                        }
                                    }
                                }

                                @Override
                                public void upload(Collection<String> collections, IDiabloLogReportListener listener) {
                                    try {
                                        JSONArray array = new JSONArray();
                                        // Each string becomes one array element; a string that
                                        // fails to parse still adds its wrapper, possibly empty.
                                        for (String log : collections) {
                                            array.add(getBizJsonObj(log));
                                        }
                                        commit(array, listener);
                                    } catch (Exception e) {
                                        if (isLogEnable) {
                                            Log.e(BIZ, Log.getStackTraceString(e));
                                        }
                                    }
                                }
                            });
                    // 60*60*24*1000 = 86,400,000 ms, one day, which still fits in an int.
                    techMonitor.setLogExpiredTimeMillis(60 * 60 * 24 * 1000);

                    // Debug mode is read once here, so later option changes do not affect
                    // isLogEnable.
                    DiablobaseOptions options = DiablobaseApp.getInstance().getOptions();
                    if (options.isDebug()) {
                        isLogEnable = true;
                    }
                }
            }
        }

        // An empty biz falls back to tech_monitor; any other is lowercased, e.g. PageLoad becomes
        // pageload.
        techMonitor.newLogItem(TextUtils.isEmpty(biz) ? BIZ : biz.toLowerCase()).addLt().add(kv).commit();
    }

    private static JSONObject getBizJsonObj(String log) {
        // fastjson's ordered constructor keeps insertion order, so _biz serializes first.
        JSONObject wrapper = new JSONObject(true);
        try {
            // Flattens a stored entry, e.g. ac_action x with ac_param {k:v} becomes {_biz:x, k:v};
            // if parsing or merging throws, whatever was already put is returned.
            JSONObject json = JSON.parseObject(log);
            wrapper.put("_biz", json.getString("ac_action"));
            wrapper.putAll(json.getJSONObject("ac_param"));
        } catch (Exception e) {
            if (isLogEnable) {
                Log.e(BIZ, Log.getStackTraceString(e));
            }
        }
        return wrapper;
    }

    private static void commit(JSONArray array, IDiabloLogReportListener listener) {
        final IDiabloLogReportListener l = listener;
        Mtop mtopInstance = DiablobaseData.getInstance().getInnerMtop();

        MtopRequest mtopRequest = new MtopRequest();
        mtopRequest.setApiName("mtop.diablo.framework.middleware.log");
        mtopRequest.setVersion("1.0");
        mtopRequest.setNeedSession(true);
        mtopRequest.setNeedEcode(false);

        // size is the element count and logs holds each object re-serialized as a JSON string, so
        // the server receives strings rather than nested objects.
        Map<String, Object> param = new HashMap<>();
        param.put("size", array.size());

        JSONArray logsJson = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            JSONObject json = array.getJSONObject(i);
            logsJson.add(json.toJSONString());
        }

        param.put("logs", logsJson);
        JSONObject obj = new JSONObject();
        obj.put("data", param);
        // A new random UUID on each call gives each batch upload its own request id.
        obj.put("requestId", UUID.randomUUID().toString());
        obj.put("version", "1.0");
        // Metadata errors are logged and swallowed; the request is still sent with whichever
        // fields were set before the exception.
        try {
            DiablobaseOptions options = DiablobaseApp.getInstance().getOptions();
            obj.put("_appName", options.getAppName());
            obj.put("_appKey", options.getAppKey());
            obj.put("_deviceId", options.getUtdid());
            obj.put("_appVersion", options.getAppVersion());
            obj.put("_appVersionCode", String.valueOf(options.getAppVersionCode()));
            obj.put("_buildId", options.getBuildId());
            obj.put("_appDebug", String.valueOf(options.isDebug()));
            obj.put("isJsonFormat", true);
        } catch (Exception e) {
            if (isLogEnable) {
                Log.e(BIZ, Log.getStackTraceString(e));
            }
        }

        // The fastjson payload is nested under requestDTO in an org.json object, whose string form
        // becomes the request data.
        org.json.JSONObject wrapperJson = new org.json.JSONObject();
        try {
            wrapperJson.put("requestDTO", obj);
        } catch (Exception e) {
            if (isLogEnable) {
                Log.e(BIZ, Log.getStackTraceString(e));
            }
        }
        mtopRequest.setData(wrapperJson.toString());

        MtopBusiness mtopBusiness = MtopBusiness.build(mtopInstance, mtopRequest);
        mtopBusiness.registerListener(new IRemoteBaseListener() {
            @Override
            public void onSuccess(int requestType, MtopResponse mtopResponse, BaseOutDo data, Object o) {
                if (mtopResponse != null) {
                    // Success needs API success, a data code equal to SUCCESS and a fail flag of
                    // false; any exception while reading those fields is reported as a failure.
                    if (mtopResponse.isApiSuccess()) {
                        try {
                            String code = mtopResponse.getDataJsonObject().getString("code");
                            boolean isFail = mtopResponse.getDataJsonObject().getBoolean("fail");
                            if (!TextUtils.equals(code, "SUCCESS") || isFail) {
                                l.onUploadFailed(new Exception(code));
                            } else {
                                l.onUploadSuccess();
                            }
                        } catch (Exception e) {
                            l.onUploadFailed(e);
                        }
                    } else {
                        // The MTOP return code becomes the failure message.
                        l.onUploadFailed(new Exception(mtopResponse.getRetCode()));
                    }
                } else {
                    l.onUploadFailed(new Exception("mtopResponse is null"));
                }
            }

            @Override
            public void onError(int requestType, MtopResponse mtopResponse, Object o) {
                // Both error callbacks report only the request type number, not response details.
                l.onUploadFailed(new Exception("onError:" + requestType));
            }

            @Override
            public void onSystemError(int requestType, MtopResponse mtopResponse, Object o) {
                l.onUploadFailed(new Exception("onSystemError:" + requestType));
            }
        });
        // Sent as POST; the outcome reaches DiabloLog only through the listener registered above.
        mtopBusiness.reqMethod(MethodEnum.POST).startRequest();
    }

}
