/*
 * Lets code that catches IOException also read the numeric code through getCode().
 */
package com.r2.diablo.arch.component.maso.core;

import java.io.IOException;

/** An I/O failure that carries the gateway's code. */
public class MasoIOException extends IOException {
    private final int code;

    public MasoIOException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
