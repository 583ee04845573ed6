/*
 * Gives one body type over two sources: bytes already in memory (create) and an okhttp body still
 * being read (of). Converters read it through string(). close releases only what the okhttp form
 * holds.
 */
package com.r2.diablo.arch.component.maso.core.http;

import java.io.Closeable;
import java.io.IOException;

import okhttp3.MediaType;

public abstract class ResponseBody implements Closeable {
    public abstract MediaType contentType();

    public abstract long contentLength();

    public abstract String string() throws IOException;

    /**
     * Does nothing by default, since an in-memory body holds no connection.
     */
    @Override
    public void close() {
    }

    /** A body held in memory. */
    public static ResponseBody create(final MediaType type, final byte[] bytes) {
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public String string() {
                // Decodes with the content type's charset, or UTF-8 when the type or its charset
                // is absent; it can be called any number of times.
                return new String(bytes, type != null && type.charset() != null ? type.charset() : java.nio.charset.StandardCharsets.UTF_8);
            }
        };
    }

    static ResponseBody of(final okhttp3.ResponseBody body) {
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public String string() throws IOException {
                // okhttp reads the whole stream here and closes it, so a second call fails; copy
                // the body with Utils.buffer first to read it twice.
                return body.string();
            }

            @Override
            public void close() {
                body.close();
            }
        };
    }
}
