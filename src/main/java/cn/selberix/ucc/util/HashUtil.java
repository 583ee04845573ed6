/*
 * Turns text into a fixed 32-character lowercase hex name.
 */
package cn.selberix.ucc.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes a text to a file-name-safe hex string (MD5).
 */
public final class HashUtil {

    private HashUtil() {
    }

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The formatter treats a negative byte as unsigned, so -1 becomes "ff", and every
                // byte gives exactly two digits.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the result is the decimal hashCode, which can start with '-'.
            return String.valueOf(text.hashCode());
        }
    }
}
