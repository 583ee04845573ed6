/*
 * One HTTP exchange, run blocking with execute or in the background with enqueue.
 */
package com.r2.diablo.arch.component.maso.core.http;

import java.io.IOException;

public interface Call {
    Request request();

    Response execute() throws IOException;

    void enqueue(Callback callback);

    void cancel();

    interface Factory {
        Call newCall(Request request);
    }
}
