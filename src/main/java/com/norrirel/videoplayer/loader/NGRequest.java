/*
 * Sends one gateway request for plugin update info and hands the result to a DataCallback. execute
 * builds an MtopRequest with a fixed API name, version "1.0" and an empty JSON body, attaches a
 * listener and starts it. The listener turns a response into an UpdateInfo or into a failure code.
 * The codes tell the paths apart: 0 for a runtime exception thrown while the request is built or
 * started, 1 for a business error, and 2 for a system error.
 */
package com.norrirel.videoplayer.loader;

import com.r2.diablo.base.data.DiablobaseData;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;

import org.json.JSONObject;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * Asks the app's gateway (API {@value #API}) for the newest player plugin: its version and where
 * to download it.
 */
public class NGRequest {

    static final String API = "mtop.ieu.videoplayer.update";

    public static NGRequest create() {
        return new NGRequest();
    }

    public void execute(final DataCallback callback) {
        try {
            MtopRequest request = new MtopRequest();
            request.setApiName(API);
            request.setVersion("1.0");
            request.setData("{}");
            MtopBusiness.build(DiablobaseData.getInstance().getInnerMtop(), request)
                    .registerListener(new IRemoteBaseListener() {
                        @Override
                        public void onSuccess(int type, MtopResponse response, BaseOutDo out, Object ctx) {
                            // Each field is read on its own, so a missing data object or key
                            // leaves that field null; callers must expect either field, or both,
                            // to be absent.
                            JSONObject data = response.getDataJsonObject();
                            UpdateInfo info = new UpdateInfo();
                            info.updateUrl = data == null ? null : data.optString("updateUrl", null);
                            info.videoPlayerVersion = data == null ? null : data.optString("videoPlayerVersion", null);
                            callback.onSuccess(info);
                        }

                        @Override
                        public void onError(int type, MtopResponse response, Object ctx) {
                            // The message passed on is the response's retCode, not readable text.
                            callback.onFailure(1, response.getRetCode());
                        }

                        @Override
                        public void onSystemError(int type, MtopResponse response, Object ctx) {
                            callback.onFailure(2, response.getRetCode());
                        }
                    }).startRequest();
        } catch (RuntimeException e) {
            // Only exceptions thrown synchronously land here; String.valueOf turns a null message
            // into the text "null".
            callback.onFailure(0, String.valueOf(e.getMessage()));
        }
    }

    public interface DataCallback {
        void onFailure(int code, String message);

        void onSuccess(UpdateInfo updateInfo);
    }
}
