// Stand-in for the Phenix image library (not served by any registry): fetches an image's bytes over HTTP.
package com.taobao.phenix.loader.network;

import java.util.Map;
import java.util.concurrent.Future;

public interface HttpLoader {
    void connectTimeout(int timeoutMillis);

    void readTimeout(int timeoutMillis);

    Future<?> load(String url, Map<String, String> extras, FinishCallback callback);

    interface FinishCallback {
        void onProgress(int loaded, int total);

        /** The reply's status and body (any status). */
        void onFinished(int httpCode, byte[] body);

        /** No reply: the connection failed. */
        void onError(Exception e);
    }
}
