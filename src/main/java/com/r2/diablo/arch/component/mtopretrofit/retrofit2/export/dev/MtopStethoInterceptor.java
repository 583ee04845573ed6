/*
 * Feeds network traffic to Stetho's inspector while passing each callback on to the chain's own
 * callback. intercept reports the request up front, then returns the Future from chain.a, given
 * the original request and an anonymous callback. That callback keeps the headers from
 * onResponseCode and gathers the body chunks from b. Its method a then reports the headers and the
 * pretty-printed body before forwarding the finish event. Method a relies on onResponseCode and b
 * having run earlier for the same request.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.dev;

import android.text.TextUtils;

import anet.channel.request.c;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.interceptor.b;

import com.facebook.stetho.inspector.network.DefaultResponseHandler;
import com.facebook.stetho.inspector.network.NetworkEventReporter;
import com.facebook.stetho.inspector.network.NetworkEventReporterImpl;
import com.facebook.stetho.inspector.network.RequestBodyHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class MtopStethoInterceptor implements b {

    private final NetworkEventReporter mEventReporter;

    public MtopStethoInterceptor() {
        mEventReporter = NetworkEventReporterImpl.get();
    }

    @Override
    public Future intercept(final b.a_2 chain) {

        // 生成 requestId
        final String requestId = mEventReporter.nextRequestId();
        final c primaryRequest = chain.request();
        // The request is reported only if the reporter is enabled now and its f-refer is not
        // "picture". The id is taken even when nothing is reported.
        if (mEventReporter.isEnabled() && DevUtil.showStethoRequest(primaryRequest)) {
            RequestBodyHelper requestBodyHelper = new RequestBodyHelper(mEventReporter, requestId);
            MTOPInspectorRequest inspectorRequest = new MTOPInspectorRequest(requestId, primaryRequest, requestBodyHelper);
            mEventReporter.requestWillBeSent(inspectorRequest);
            // hasBody reflects whether a body was written into the helper's sink, which
            // MTOPInspectorRequest.body() does. That is why this check comes after
            // requestWillBeSent.
            if (requestBodyHelper.hasBody()) {
                requestBodyHelper.reportDataSent();
            }
        }

        return chain.a(primaryRequest, new anetwork.channel.interceptor.a_2() {

            // Per-request state shared by the callback methods. Headers are saved in
            // onResponseCode and read in a; the body is assembled across calls to b, with
            // currentLength as its size so far.
            private Map<String, List<String>> respHeaders;
            private byte[] respBytes = null;
            private int currentLength = 0;

            @Override
            public void onResponseCode(int i, Map<String, List<String>> map) {
                try {
                    respHeaders = map;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chain.callback().onResponseCode(i, map);
            }

            @Override
            public void b(int dataSize, int i, anet.channel.bytes.a_2 byteArray) {
                int length = byteArray.e();
                // The downstream callback receives this separate copy, not the capture buffer.
                byte[] bytes = new byte[length];
                if (length > 0) {
                    //TODO 这里采用复制多次的方法，会有一定的 cpu 消耗，是否会增加UI 线程耗时
                    System.arraycopy(byteArray.c(), 0, bytes, 0, length);
                    try {
                        if (mEventReporter.isEnabled() && DevUtil.showStethoRequest(primaryRequest)) {
                            // A dataSize of 1 starts a new capture, and a larger value appends by
                            // copying into a grown buffer. Example: chunks of 100 and then 50
                            // bytes give a respBytes of 100, then 150, with the new bytes at
                            // offset 100.
                            if (dataSize == 1) {
                                respBytes = new byte[length];
                                System.arraycopy(bytes, 0, respBytes, 0, length);
                            } else if (dataSize > 1) {
                                byte[] temp = new byte[currentLength];
                                System.arraycopy(respBytes, 0, temp, 0, currentLength);
                                respBytes = new byte[currentLength + length];
                                System.arraycopy(temp, 0, respBytes, 0, currentLength);
                                System.arraycopy(bytes, 0, respBytes, currentLength, length);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Counted even when capture is off.
                    currentLength += length;
                }
                chain.callback().b(dataSize, i, anet.channel.bytes.a_2.i(bytes));
            }

            @Override
            public void a(DefaultFinishEvent defaultFinishEvent) {
                if (mEventReporter.isEnabled()) {
                    try {
                        // Holds the Content-Type value despite its name. It is also passed to
                        // interpretResponseStream as the content type.
                        String contentLength = DevUtil.getHeaderValue(respHeaders, "Content-Type");
                        String contentEncoding = DevUtil.getHeaderValue(respHeaders, "Content-Encoding");
                        // Image responses are forwarded here and the method returns, so the
                        // forward at the end does not run a second time for them.
                        if (contentLength.contains("image/")) {
                            chain.callback().a(defaultFinishEvent);
                            return;
                        }
                        mEventReporter.responseHeadersReceived(new MTOPInspectorResponse(requestId, defaultFinishEvent.request.q(), respHeaders,
                                defaultFinishEvent.getHttpCode(), defaultFinishEvent.getDesc()));

                        //TODO 以美化的形式显示出来，但是对主流程性能有一定的影响
                        respBytes = DevUtil.tryPrettyJSON(respBytes);

                        ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
                        InputStream body = mEventReporter.interpretResponseStream(requestId,
                                TextUtils.isEmpty(contentLength) ? null : contentLength,
                                TextUtils.isEmpty(contentEncoding) ? null : contentEncoding,
                                bais,
                                new DefaultResponseHandler(mEventReporter, requestId)
                        );
                        // Read all data from the stream so the reporter sees its end
                        byte[] buffer = new byte[1024 * 5];
                        if (body != null) {
                            while (true) {
                                int i = body.read(buffer);
                                if (i == -1) {
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached when the reporter is disabled, after reporting, and after any caught
                // error, so the downstream callback still gets the finish event on those paths.
                chain.callback().a(defaultFinishEvent);
            }
        });
    }

}
