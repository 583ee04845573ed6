/*
 * Contains static checks only, and the private constructor blocks instances. checkNotNull returns
 * its argument, so callers can check and assign in one expression.
 */
package com.r2.diablo.base.components;

/** Argument checks. */
public final class Preconditions {
    private Preconditions() {
    }

    /** Returns {@code reference}, or throws NullPointerException with {@code errorMessage}. */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
