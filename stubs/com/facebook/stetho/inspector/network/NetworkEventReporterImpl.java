// Stand-in for Facebook Stetho (refused by the registry): called members only. It records what it is handed; there is no DevTools server.
// The reporter is enabled once Stetho is initialized and keeps the requests, responses and bodies.
package com.facebook.stetho.inspector.network;

import com.facebook.stetho.Stetho;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * isEnabled needs only Stetho initialized, Stetho's an attached DevTools client;
 * interpretResponseStream reads the body up front, calls onEOF and returns a copy or null on read
 * error, where Stetho's wraps the stream.
 */
public class NetworkEventReporterImpl implements NetworkEventReporter {
    private static final NetworkEventReporterImpl INSTANCE = new NetworkEventReporterImpl();

    public final List<InspectorRequest> requests = new CopyOnWriteArrayList<>();
    public final List<InspectorResponse> responses = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> responseBodies = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();

    public static NetworkEventReporterImpl get() {
        return INSTANCE;
    }

    @Override
    public boolean isEnabled() {
        return Stetho.getContext() != null;
    }

    @Override
    public String nextRequestId() {
        return String.valueOf(nextId.getAndIncrement());
    }

    @Override
    public void requestWillBeSent(InspectorRequest request) {
        requests.add(request);
    }

    @Override
    public void dataSent(String requestId, int dataLength, int encodedDataLength) {
    }

    @Override
    public void responseHeadersReceived(InspectorResponse response) {
        responses.add(response);
    }

    @Override
    public InputStream interpretResponseStream(String requestId, String contentType, String contentEncoding,
            InputStream inputStream, ResponseHandler responseHandler) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = inputStream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        responseBodies.put(requestId, out.toByteArray());
        responseHandler.onEOF();
        return new ByteArrayInputStream(out.toByteArray());
    }
}
