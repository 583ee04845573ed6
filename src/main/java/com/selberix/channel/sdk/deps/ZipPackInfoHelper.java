/*
 * Turns a zip comment's bytes into java.util.Properties by decoding them as UTF-8 and feeding them
 * to Properties.load, so that method's usual line syntax applies. A null or empty input and a
 * comment that yields no keys both give null, never an empty Properties object.
 */
package com.selberix.channel.sdk.deps;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** The packer's properties in a zip comment: one key=value a line. */
public final class ZipPackInfoHelper {
    private ZipPackInfoHelper() {
    }

    /** The properties, or null when the comment is empty or holds none. */
    public static Properties readProperty(byte[] comment) throws IOException {
        if (comment == null || comment.length == 0) {
            return null;
        }
        Properties properties = new Properties();
        properties.load(new StringReader(new String(comment, StandardCharsets.UTF_8)));
        return properties.isEmpty() ? null : properties;
    }
}
