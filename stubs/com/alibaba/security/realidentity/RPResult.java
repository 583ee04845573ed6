// Stand-in for the real-person SDK's com.alibaba.security.realidentity.RPResult (not served by any
// registry): the outcome of a face check, with its code and message.
package com.alibaba.security.realidentity;

public enum RPResult {
    AUDIT_PASS(1, "passed"),
    AUDIT_FAIL(2, "not passed"),
    AUDIT_NOT(-1, "not done");

    public final int code;
    public final String message;

    RPResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
