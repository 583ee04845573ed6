/*
 * Gives the channel file's codec two static entry points that never return a value: each throws
 * UnsupportedOperationException whatever the input, null included, and the private constructor
 * keeps the class from being instantiated.
 */
package com.selberix.channel.sdk.deps;

/**
 * The codec of the channel file (assets/UCGameConfig*.ini) that FileReader reads. The file's
 * content is hidden from readers and is not decoded here: both calls refuse, so FileReader reports
 * the file as unreadable and the other readers answer.
 */
public final class M9security {
    private M9security() {
    }

    public static String decode(String text) {
        throw new UnsupportedOperationException("the channel file is not decoded here");
    }

    public static String encode(String text) {
        throw new UnsupportedOperationException("the channel file is not encoded here");
    }
}
