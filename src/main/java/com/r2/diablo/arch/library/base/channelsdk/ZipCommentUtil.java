/*
 * readComment opens the file, takes its comment, parses that as Properties text and looks up one
 * key. Every failure collapses to null, so a caller cannot tell a missing file from a missing key.
 */
package com.r2.diablo.arch.library.base.channelsdk;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * Reads the key/value properties a packer writes into an APK's zip comment (the end-of-central-
 * directory comment), in {@link Properties} form: one {@code key=value} a line, e.g.
 * {@code c=1|<base64>} and {@code pullup=<url>}.
 */
public final class ZipCommentUtil {

    private ZipCommentUtil() {
    }

    /**
     * @param apkPath path of the zip (APK) file whose comment is read
     * @param key     property name
     * @return the value for key; null when the file can't be read, has no comment or lacks the key
     */
    public static String readComment(String apkPath, String key) {
        if (apkPath == null || key == null) {
            return null;
        }
        String comment;
        // try-with-resources closes the zip even when getComment throws.
        try (ZipFile zip = new ZipFile(apkPath)) {
            comment = zip.getComment();
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (comment == null || comment.isEmpty()) {
            return null;
        }
        Properties properties = new Properties();
        try {
            // load(Reader) follows Properties syntax: lines starting with '#' or '!' are skipped,
            // '=' or ':' separate key from value, and a malformed backslash-u escape throws
            // IllegalArgumentException; a repeated key keeps its last value.
            properties.load(new StringReader(comment));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        return properties.getProperty(key);
    }
}
