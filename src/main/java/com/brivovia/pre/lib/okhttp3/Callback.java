/*
 * Receives the outcome of an enqueued Call: one of a response, an I/O failure, or a cancel.
 */
package com.brivovia.pre.lib.okhttp3;

import java.io.IOException;

/**
 * Outcome of an enqueued call: a response, an I/O failure, or a cancel.
 */
public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response);

    void onCancel(Call call);
}
