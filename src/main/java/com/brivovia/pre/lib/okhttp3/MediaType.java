/*
 * Wraps an okhttp MediaType. parse returns null, not a wrapper, when okhttp cannot parse the
 * string.
 */
package com.brivovia.pre.lib.okhttp3;

/**
 * A content type, held as okhttp's.
 */
public final class MediaType {
    final okhttp3.MediaType type;

    private MediaType(okhttp3.MediaType type) {
        this.type = type;
    }

    public static MediaType parse(String string) {
        okhttp3.MediaType type = okhttp3.MediaType.parse(string);
        return type == null ? null : new MediaType(type);
    }
}
