/*
 * Asks a remote endpoint for the result of a real-person verification and reports it to an
 * IInternalCallback as a code and a message. syncRPResultInfo builds the request from its
 * arguments, fixed fields, and the app key and device id from DiablobaseApp. It then queues the
 * request through the query API that MTopInterfaceManager supplies and returns at once. There are
 * four outcomes: transport failure, unsuccessful response, empty body, or a decoded result. For
 * each, the response callback writes one call_api_end record to the rnrp analytics log when that
 * log exists, then notifies the caller. Every record carries the same random request id and the
 * time elapsed since the request was built.
 */
package cn.selberix.ieu.rnrp.api.impl;

import android.text.TextUtils;

import cn.selberix.ieu.rnrp.MTopInterfaceManager;
import cn.selberix.ieu.rnrp.api.QueryRealPersonResultApi;
import cn.selberix.ieu.rnrp.jsbridge.IInternalCallback;
import cn.selberix.ieu.rnrp.log.MLog;
import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealpersonVerifyresultGetRequest;
import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealpersonVerifyresultGetResponse;

import com.r2.diablo.arch.component.diablolog.DiabloLog;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Callback;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.analytics.DiablobaseAnalytics;

import java.util.UUID;

public class SyncRPResultService implements QueryRealPersonResultApi {


    /**
     * scenesId is sent as the request's bizId, while sceneId is always the fixed value APP.
     * callback may be null: the request still runs and is logged, but nobody receives the result.
     */
    public void syncRPResultInfo(String scenesId, String targetBizId, String ticketId, String userToken, final IInternalCallback callback) {
        MtopIeuMemberAccountRealpersonVerifyresultGetRequest request = new MtopIeuMemberAccountRealpersonVerifyresultGetRequest();
        request.setSceneId("APP");
        request.setTicketId(ticketId);
        request.setUserToken(userToken);
        request.setNEED_SESSION(false);
        request.setNEED_ECODE(false);
        request.setBizId(scenesId);
        request.setSdkVer("1.0.1");
        request.setOs("android");

        request.setIp("1.0.0.0");
        // A null or empty targetBizId falls back to a fixed default, so the request never carries
        // an empty target.
        if (TextUtils.isEmpty(targetBizId)) {
            targetBizId = "jiaoyimao";
        }
        request.setTargetBizId(targetBizId);
        request.setAppKey(DiablobaseApp.getInstance().getOptions().getAppKey());

        // The logged duration runs from this point to the moment a callback method starts, so it
        // covers queueing and the round trip.
        final long start = System.currentTimeMillis();
        String uuid = UUID.randomUUID().toString();
        request.setRequestId(uuid);
        request.setDeviceId(DiablobaseApp.getInstance().getOptions().getUtdid());

        // The same id goes into the request and into field a2 of every log record, which lets a
        // log line be matched to its request.
        final String requestId = uuid;

        // enqueue runs the call asynchronously, following the Retrofit contract that one of
        // onFailure or onResponse is called per call.
        MTopInterfaceManager.getQueryRealPersonResultApi().queryRealPersonResultApi(request).enqueue(new Callback<MtopIeuMemberAccountRealpersonVerifyresultGetResponse>() {
            @Override
            public void onFailure(Call<MtopIeuMemberAccountRealpersonVerifyresultGetResponse> call, Throwable throwable) {
                // No response came back at all. The record is marked N, and the caller gets the
                // NETWORK_EXCEPTION code with a fixed connection-failure message.
                long end = System.currentTimeMillis();
                DiabloLog diabloLog = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
                // getLogInstance may return null; only logging is skipped then, and the callback
                // below still runs.
                if (null != diabloLog) {
                    diabloLog.newLogItem("call_api_end")
                            .add("a1", "mtop.ieu.member.account.realname.authurl.find")
                            .add("a2", requestId)
                            .add("a3", "NETWORK_EXCEPTION")
                            .add("code", "onFailure")
                            .add("msg", throwable.getMessage())
                            .add("duration", Long.toString(end - start))
                            .add("result", "N")
                            .commit();
                }

                MLog.d("RN-Sdk", "onFailure() called with: call = [" + call + "], throwable = [" + throwable + "]");
                if (null != callback) {
                    callback.onDataCallback("NETWORK_EXCEPTION", "连接失败，请检查设备网络情况。");
                }
            }

            @Override
            public void onResponse(Call<MtopIeuMemberAccountRealpersonVerifyresultGetResponse> call, Response<MtopIeuMemberAccountRealpersonVerifyresultGetResponse> response) {
                MLog.d("RN-Sdk", "onResponse() called with: call = [" + call + "], response = [" + response + "]");
                long end = System.currentTimeMillis();
                // An unsuccessful response logs its status and error details. The caller still
                // gets the same NETWORK_EXCEPTION code as a transport failure, so it cannot tell
                // the two apart.
                if (!response.isSuccessful()) {
                    DiabloLog diabloLog = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
                    if (null != diabloLog) {
                        diabloLog.newLogItem("call_api_end")
                                .add("a1", "mtop.ieu.member.account.realperson.verifyresult.get")
                                .add("a2", requestId)
                                .add("a3", response.code())
                                .add("code", response.getErrorCode())
                                .add("msg", response.getErrorMsg())
                                .add("duration", Long.toString(end - start))
                                .add("result", "N")
                                .commit();
                    }
                    if (null != callback) {
                        callback.onDataCallback("NETWORK_EXCEPTION", "连接失败，请检查设备网络情况。");
                    }
                    // Returning here keeps the code below from reading data() of a failed
                    // response.
                    return;
                }
                MtopIeuMemberAccountRealpersonVerifyresultGetResponse result = response.data();
                // A successful response without a body is also reported as a network failure; its
                // record holds the status code in both a3 and code.
                if (null == result) {
                    DiabloLog diabloLog = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
                    if (null != diabloLog) {
                        diabloLog.newLogItem("call_api_end")
                                .add("a1", "mtop.ieu.member.account.realperson.verifyresult.get")
                                .add("a2", requestId)
                                .add("a3", response.code())
                                .add("code", response.code())
                                .add("msg", "response.data() 为空")
                                .add("duration", Long.toString(end - start))
                                .add("result", "N")
                                .commit();
                    }

                    if (null != callback) {
                        callback.onDataCallback("NETWORK_EXCEPTION", "连接失败，请检查设备网络情况。");
                    }

                    return;
                }

                // Only this path logs result Y, meaning a body was decoded, whatever the business
                // outcome inside it.
                DiabloLog diabloLog = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
                if (null != diabloLog) {
                    diabloLog.newLogItem("call_api_end")
                            .add("a1", "mtop.ieu.member.account.realperson.verifyresult.get")
                            .add("a2", requestId)
                            .add("a3", response.code())
                            .add("code", result.getCode())
                            .add("msg", result.getMsg())
                            .add("duration", Long.toString(end - start))
                            .add("result", "Y")
                            .commit();
                }
                // Both branches pass the server's code and message through unchanged, so the
                // caller decides success from the code.
                if (result.isFail()) {
                    if (null != callback) {
                        callback.onDataCallback(result.getCode(), result.getMsg());
                    }
                } else {
                    if (null != callback) {
                        callback.onDataCallback(result.getCode(), result.getMsg());
                    }
                }
            }
        });
    }

    public @Override Call<MtopIeuMemberAccountRealpersonVerifyresultGetResponse> queryRealPersonResultApi(MtopIeuMemberAccountRealpersonVerifyresultGetRequest request) {
        return null;
    }
}
