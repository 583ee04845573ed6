/*
 * Declares a closeable source that reads into an okio Buffer, returns a long, and exposes a
 * Timeout.
 */
package com.brivovia.pre.lib.okio;

import java.io.Closeable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

public interface Source extends Closeable {
    @Override // java.io.Closeable, java.lang.AutoCloseable
    void close() throws IOException;

    long read(Buffer buffer, long j) throws IOException;

    Timeout timeout();
}
