/*
 * Opens the APK with java.util.zip.ZipFile, takes its end-of-central-directory comment and returns
 * it as UTF-8 bytes; try-with-resources closes the file even when reading fails, and any
 * IOException reaches the caller.
 */
package com.selberix.channel.sdk.deps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

/** The zip (APK) file's end-of-central-directory comment. */
public final class ZipCommentHelper {
    private ZipCommentHelper() {
    }

    /** The comment's bytes, or null when there is none. */
    public static byte[] readComment(String apk) throws IOException {
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null ? null : comment.getBytes(StandardCharsets.UTF_8);
        }
    }
}
