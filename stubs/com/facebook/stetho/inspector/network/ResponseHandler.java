// Stand-in for Facebook Stetho (refused by the registry): called members only. It records what it is handed; there is no DevTools server.
package com.facebook.stetho.inspector.network;

public interface ResponseHandler {
    void onEOF();
}
