/*
 * Wraps one okhttp call together with its Request, so callers get this package's Response type.
 * execute runs synchronously. enqueue maps okhttp's callback onto Callback, sending a failure to
 * onCancel instead of onFailure when the call was cancelled.
 */
package com.brivovia.pre.lib.okhttp3;

import java.io.IOException;

/**
 * One call of a request, run by okhttp. A call cancelled before its response reaches the callback
 * through onCancel instead of onFailure.
 */
public final class Call {
    private final Request request;
    private final okhttp3.Call call;

    Call(okhttp3.OkHttpClient client, Request request) {
        this.request = request;
        this.call = client.newCall(request.request);
    }

    public Request request() {
        return request;
    }

    public Response execute() throws IOException {
        return Response.of(request, call.execute());
    }

    public void enqueue(final Callback callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                // A cancelled okhttp call fails with an IOException, so this check tells a cancel
                // apart from a real failure.
                if (c.isCanceled()) {
                    callback.onCancel(Call.this);
                } else {
                    callback.onFailure(Call.this, e);
                }
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) {
                callback.onResponse(Call.this, Response.of(request, response));
            }
        });
    }

    public void cancel() {
        call.cancel();
    }

    public boolean isCanceled() {
        return call.isCanceled();
    }
}
