// Stand-in for Facebook Stetho (refused by the registry): called members only. It records what it is handed; there is no DevTools server.
package com.facebook.stetho.inspector.network;

import java.io.IOException;
import java.io.InputStream;

public interface NetworkEventReporter {
    boolean isEnabled();

    String nextRequestId();

    void requestWillBeSent(InspectorRequest request);

    void dataSent(String requestId, int dataLength, int encodedDataLength);

    void responseHeadersReceived(InspectorResponse response);

    InputStream interpretResponseStream(String requestId, String contentType, String contentEncoding,
            InputStream inputStream, ResponseHandler responseHandler);

    interface InspectorHeaders {
        int headerCount();

        String headerName(int index);

        String headerValue(int index);

        String firstHeaderValue(String name);
    }

    interface InspectorRequest extends InspectorHeaders {
        String id();

        String friendlyName();

        Integer friendlyNameExtra();

        String url();

        String method();

        byte[] body() throws IOException;
    }

    interface InspectorResponse extends InspectorHeaders {
        String requestId();

        String url();

        int statusCode();

        String reasonPhrase();

        boolean connectionReused();

        int connectionId();

        boolean fromDiskCache();
    }
}
