// Stand-in for Facebook Stetho (refused by the registry): called members only. It records what it is handed; there is no DevTools server.
package com.facebook.stetho.inspector.network;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * reportDataSent passes the body size as both counts, while Stetho reports the encoded size apart.
 */
public class RequestBodyHelper {
    private final NetworkEventReporter reporter;
    private final String requestId;
    private ByteArrayOutputStream body;

    public RequestBodyHelper(NetworkEventReporter reporter, String requestId) {
        this.reporter = reporter;
        this.requestId = requestId;
    }

    /** The sink the request's body is written to; the encoding is kept as given. */
    public OutputStream createBodySink(String contentEncoding) {
        body = new ByteArrayOutputStream();
        return body;
    }

    public byte[] getDisplayBody() {
        return body.toByteArray();
    }

    public boolean hasBody() {
        return body != null;
    }

    public void reportDataSent() {
        reporter.dataSent(requestId, body.size(), body.size());
    }
}
