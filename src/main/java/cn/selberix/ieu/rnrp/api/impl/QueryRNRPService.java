/*
 * Builds one realname query request from the caller's ids and the app's options, posts it through
 * the client from MTopInterfaceManager, and turns the asynchronous answer into a single
 * QueryDataCallback call. That call is made from the Callback the request was enqueued with.
 */
package cn.selberix.ieu.rnrp.api.impl;

import cn.selberix.ieu.rnrp.MTopInterfaceManager;
import cn.selberix.ieu.rnrp.QueryDataCallback;
import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealnameQueryRequest;
import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealnameQueryResponse;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Callback;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response;
import com.r2.diablo.base.DiablobaseApp;

import java.util.UUID;

/**
 * Asks for a target's real-name / real-person status. The callback gets success with the
 * server's status JSON as data, or the failure with the answer's code and message.
 */
public class QueryRNRPService {

    public void query(String targetBizId, String targetSid, String bizId, final QueryDataCallback callback) {
        MtopIeuMemberAccountRealnameQueryRequest request = new MtopIeuMemberAccountRealnameQueryRequest();
        // These fields are fixed on every request; only the target ids and bizId come from the
        // caller.
        request.setSceneId("APP");
        request.setTargetBizId(targetBizId);
        request.setTargetSid(targetSid);
        request.setNEED_SESSION(false);
        request.setNEED_ECODE(false);
        request.setBizId(bizId);
        request.setSdkVer("1.0.1");
        request.setOs("android");
        request.setIp("1.0.0.0");
        // The app key and device id come from DiablobaseApp's options, so DiablobaseApp must be
        // initialized before query runs.
        request.setAppKey(DiablobaseApp.getInstance().getOptions().getAppKey());
        // Each call sends its own random request id.
        request.setRequestId(UUID.randomUUID().toString());
        request.setDeviceId(DiablobaseApp.getInstance().getOptions().getUtdid());

        MTopInterfaceManager.getQueryRNRPApi().queryRNRP(request).enqueue(new Callback<MtopIeuMemberAccountRealnameQueryResponse>() {
            @Override
            public void onFailure(Call<MtopIeuMemberAccountRealnameQueryResponse> call, Throwable t) {
                // A transport failure has no server code, so -1 marks it.
                callback.onResponse(false, -1, t.getMessage(), null);
            }

            @Override
            public void onResponse(Call<MtopIeuMemberAccountRealnameQueryResponse> call, Response<MtopIeuMemberAccountRealnameQueryResponse> response) {
                MtopIeuMemberAccountRealnameQueryResponse res = response.data();
                // A failed response or one with no body reports the response's code and error
                // message, with no data.
                if (!response.isSuccessful() || res == null) {
                    callback.onResponse(false, response.code(), response.getErrorMsg(), null);
                } else {
                    // A body that did arrive can still be a business failure: isFail sets the
                    // flag, and the data object goes out as its toString text, or as null when it
                    // is absent.
                    callback.onResponse(!res.isFail(), response.code(), res.getMsg(),
                            res.getData() == null ? null : res.getData().toString());
                }
            }
        });
    }
}
