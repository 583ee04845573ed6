/*
 * Hashes a string's UTF-8 bytes with MD5, as 32 lowercase hex digits.
 */
package com.r2.diablo.arch.component.maso.core.http.internal;

import okio.ByteString;

public class Util {
    public static String md5Hex(String s) {
        return ByteString.encodeUtf8(s).md5().hex();
    }
}
