// Stand-in for the Phenix image library (not served by any registry): hands a network reply on to the Phenix request that asked for it.
package com.taobao.phenix.compat.mtop;

import com.taobao.phenix.loader.network.HttpLoader;

import java.util.Map;

public class MtopResponseListener implements HttpLoader.FinishCallback {
    private final HttpLoader.FinishCallback callback;

    public MtopResponseListener(HttpLoader.FinishCallback callback, Map<String, String> extras) {
        this.callback = callback;
    }

    @Override
    public void onProgress(int loaded, int total) {
        callback.onProgress(loaded, total);
    }

    @Override
    public void onFinished(int httpCode, byte[] body) {
        callback.onFinished(httpCode, body);
    }

    @Override
    public void onError(Exception e) {
        callback.onError(e);
    }
}
