/*
 * Wraps an okhttp response body. bytes reads all of it into memory, and close, through Closeable,
 * lets it be released in try-with-resources.
 */
package com.brivovia.pre.lib.okhttp3;

import java.io.Closeable;
import java.io.IOException;

/**
 * A response body, read from okhttp's.
 */
public final class ResponseBody implements Closeable {
    private final okhttp3.ResponseBody body;

    ResponseBody(okhttp3.ResponseBody body) {
        this.body = body;
    }

    public byte[] bytes() throws IOException {
        return body.bytes();
    }

    @Override
    public void close() {
        body.close();
    }
}
