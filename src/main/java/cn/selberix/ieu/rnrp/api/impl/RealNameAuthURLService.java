/*
 * Builds the authurl request from the caller's ids, window form, scene and game id plus fixed
 * fields and the app's options, sends it through MTopInterfaceManager's client, and reports the
 * answer once through QueryDataCallback. A good answer also records the body's uid in RNRPManager
 * before the callback runs, so the verification page can read it back through the bridge's
 * getInfo.
 */
package cn.selberix.ieu.rnrp.api.impl;

import android.text.TextUtils;

import cn.selberix.ieu.rnrp.MTopInterfaceManager;
import cn.selberix.ieu.rnrp.QueryDataCallback;
import cn.selberix.ieu.rnrp.RNRPManager;
import cn.selberix.ieu.rnrp.mtop.AuthURLBody;
import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealnameUpdateAuthurlFindRequest;
import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealnameUpdateAuthurlFindResponse;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Callback;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response;
import com.r2.diablo.base.DiablobaseApp;

import java.util.UUID;

/**
 * Fetches the real-name page's URL (mtop.ieu.member.account.realname.update.authurl.find). The
 * callback gets success with the URL as data, or the failure with the answer's code and message.
 */
public class RealNameAuthURLService {

    public void realNameAuthURL(String targetBizId, String targetSid, String bizId, int windowFeature,
                                String scene, long gameId, final QueryDataCallback callback) {
        MtopIeuMemberAccountRealnameUpdateAuthurlFindRequest request = new MtopIeuMemberAccountRealnameUpdateAuthurlFindRequest();
        request.setSceneId("APP");
        request.setTargetBizId(targetBizId);
        request.setTargetSid(targetSid);
        request.setNEED_SESSION(false);
        request.setNEED_ECODE(false);
        request.setBizId(bizId);
        request.setSdkVer("1.0.1");
        request.setOs("android");
        request.setIp("1.0.0.0");
        // The scene, gameId and windowFeature values pass through unchanged, while the strategy is
        // fixed at 1.
        request.setScene(scene);
        request.setGameId(gameId);
        request.setCroStrategy(1L);
        request.setWindowFeature(windowFeature);
        request.setAppKey(DiablobaseApp.getInstance().getOptions().getAppKey());
        request.setRequestId(UUID.randomUUID().toString());
        // Needs DiablobaseApp to be set up; each call sends a new random request id.
        request.setDeviceId(DiablobaseApp.getInstance().getOptions().getUtdid());

        MTopInterfaceManager.getRealnameUpdateAuthURLApi().realnameUpdateAuthURLAPI(request)
                .enqueue(new Callback<MtopIeuMemberAccountRealnameUpdateAuthurlFindResponse>() {
                    @Override
                    public void onFailure(Call<MtopIeuMemberAccountRealnameUpdateAuthurlFindResponse> call, Throwable t) {
                        // -1 marks a call that never got a response.
                        callback.onResponse(false, -1, t.getMessage(), null);
                    }

                    @Override
                    public void onResponse(Call<MtopIeuMemberAccountRealnameUpdateAuthurlFindResponse> call,
                                           Response<MtopIeuMemberAccountRealnameUpdateAuthurlFindResponse> response) {
                        MtopIeuMemberAccountRealnameUpdateAuthurlFindResponse res = response.data();
                        // First failure case: the response failed or had no body, so the
                        // response's own error message is passed on.
                        if (!response.isSuccessful() || res == null) {
                            callback.onResponse(false, response.code(), response.getErrorMsg(), null);
                            return;
                        }
                        AuthURLBody body = res.getData();
                        // Second failure case: the body has a null or empty URL, and the message
                        // joins the body's code and message, e.g. code E1 and msg busy give
                        // "E1:busy".
                        if (body == null || TextUtils.isEmpty(body.getAuthUrl())) {
                            callback.onResponse(false, response.code(), res.getCode() + ":" + res.getMsg(), null);
                            return;
                        }
                        // Stored before the callback, so by the time the caller opens the URL,
                        // getInfo already returns this user id.
                        RNRPManager.get().setCurrentUserId(body.getUid());
                        callback.onResponse(true, response.code(), res.getMsg(), body.getAuthUrl());
                    }
                });
    }
}
