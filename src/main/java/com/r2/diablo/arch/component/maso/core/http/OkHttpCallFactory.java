/*
 * Adapts an OkHttpClient to Call.Factory. Each newCall creates one okhttp call up front and
 * returns a Call that forwards execute, enqueue and cancel to it and wraps every okhttp response.
 * Like the okhttp call under it, a returned Call can run only once.
 */
package com.r2.diablo.arch.component.maso.core.http;

import java.io.IOException;

import okhttp3.OkHttpClient;

/** The default call factory: sends each request with okhttp. */
public class OkHttpCallFactory implements Call.Factory {
    private final OkHttpClient client;

    public OkHttpCallFactory(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Call newCall(final Request request) {
        final okhttp3.Call call = client.newCall(request.request);
        return new Call() {
            @Override
            public Request request() {
                return request;
            }

            @Override
            public Response execute() throws IOException {
                return Response.of(call.execute());
            }

            @Override
            public void enqueue(final Callback callback) {
                // Keeps the wrapper, so callbacks receive the Call the caller holds rather than
                // okhttp's own call.
                final Call self = this;
                // okhttp runs both callbacks on its dispatcher thread, not on the caller's.
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call c, IOException e) {
                        callback.onFailure(self, e);
                    }

                    @Override
                    public void onResponse(okhttp3.Call c, okhttp3.Response response) throws IOException {
                        callback.onResponse(self, Response.of(response));
                    }
                });
            }

            @Override
            public void cancel() {
                call.cancel();
            }
        };
    }
}
