/*
 * Receives the outcome of an enqueued Call: a response or an I/O failure.
 */
package com.r2.diablo.arch.component.maso.core.http;

import java.io.IOException;

public interface Callback {
    void onResponse(Call call, Response response) throws IOException;

    void onFailure(Call call, IOException e);
}
