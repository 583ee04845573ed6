// Stand-in for Facebook Stetho (refused by the registry): called members only. It records what it is handed; there is no DevTools server.
package com.facebook.stetho.inspector.network;

/**
 * onEOF does nothing here; Stetho's reports the load finished.
 */
public class DefaultResponseHandler implements ResponseHandler {
    private final NetworkEventReporter reporter;
    private final String requestId;

    public DefaultResponseHandler(NetworkEventReporter reporter, String requestId) {
        this.reporter = reporter;
        this.requestId = requestId;
    }

    @Override
    public void onEOF() {
    }
}
