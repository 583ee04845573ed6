/*
 * Connects the biz log's upload to mtop. Each log alias gets a reporter whose uploads, single or
 * batched, become one POST request. Each response callback reports one outcome to the listener.
 * Success counts only when the API reports success. Otherwise the failure's message is the return
 * code, or the callback's name when there is no response.
 */
package com.r2.diablo.sdk.metalog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.component.aclog.IAcLogReport;
import com.r2.diablo.arch.component.aclog.IAcLogReportListener;
import com.r2.diablo.atlog.BizLogReporter;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.DiablobaseOptions;
import com.r2.diablo.base.data.DiablobaseData;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * Sends a log alias's batches to the app's log API (mtop.diablo.framework.middleware.log 1.0),
 * as the tech monitor does: {"requestDTO":{"data":{"size","logs","alias"},...app fields}}.
 */
class MetaLogReporter implements BizLogReporter {

    @Override
    public IAcLogReport createLogReporter(final String logAlias) {
        // The alias is captured, so each reporter tags all its batches with it.
        return new IAcLogReport() {
            @Override
            public void upload(String logContent, IAcLogReportListener listener) {
                // A single log is sent as a batch of one.
                upload(Collections.singletonList(logContent), listener);
            }

            @Override
            public void upload(Collection<String> logContents, IAcLogReportListener listener) {
                send(logAlias, logContents, listener);
            }
        };
    }

    private static void send(String logAlias, Collection<String> logs, final IAcLogReportListener listener) {
        JSONObject data = new JSONObject();
        // Example: three logs give size 3, a logs array of the three strings in collection order,
        // and the alias.
        data.put("size", logs.size());
        // Copied into a list, which is the form the JSONArray constructor takes.
        data.put("logs", new JSONArray(new java.util.ArrayList<>(logs)));
        data.put("alias", logAlias);
        JSONObject dto = new JSONObject();
        dto.put("data", data);
        // A fresh random id per request, so each request can be told apart.
        dto.put("requestId", UUID.randomUUID().toString());
        dto.put("version", "1.0");
        // The app fields are read on every send, so they follow the current options.
        DiablobaseOptions options = DiablobaseApp.getInstance().getOptions();
        dto.put("_appKey", options.getAppKey());
        dto.put("_appVersion", options.getAppVersion());
        dto.put("_deviceId", options.getUtdid());
        JSONObject wrapper = new JSONObject();
        wrapper.put("requestDTO", dto);

        MtopRequest request = new MtopRequest();
        request.setApiName("mtop.diablo.framework.middleware.log");
        request.setVersion("1.0");
        request.setNeedSession(true);
        request.setNeedEcode(false);
        request.setData(JSON.toJSONString(wrapper));
        MtopBusiness.build(DiablobaseData.getInstance().getInnerMtop(), request).registerListener(new IRemoteBaseListener() {
            @Override
            public void onSuccess(int requestType, MtopResponse response, BaseOutDo out, Object context) {
                // A response that arrived but isn't an API success still counts as a failure, with
                // its return code as the message.
                if (response != null && response.isApiSuccess()) {
                    listener.onUploadSuccess();
                } else {
                    listener.onUploadFailed(new Exception(response == null ? "no response" : response.getRetCode()));
                }
            }

            @Override
            public void onError(int requestType, MtopResponse response, Object context) {
                // Both error paths report the return code, or the callback's name when there is no
                // response.
                listener.onUploadFailed(new Exception(response == null ? "onError" : response.getRetCode()));
            }

            @Override
            public void onSystemError(int requestType, MtopResponse response, Object context) {
                listener.onUploadFailed(new Exception(response == null ? "onSystemError" : response.getRetCode()));
            }
        }).reqMethod(MethodEnum.POST).startRequest();
    }
}
