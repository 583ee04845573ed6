/*
 * Carries one read's state between a procedure's checkers and readers: a shared trace, the flags
 * set at construction, and the signature info a checker may store.
 */
package com.selberix.channel.sdk;

import com.selberix.channel.sdk.deps.check.ApkSignatureSchemeV2Verifier;

/** One read of an APK: its trace, what the checkers found, and how strictly to check. */
public class ChannelContext {
    /**
     * Returned itself, not a copy, so every step appends to the same trace.
     */
    private final StringBuilder trace = new StringBuilder();
    private final boolean verify;
    private final boolean verifyRepeat;
    /**
     * Null until a step sets it.
     */
    private ApkSignatureSchemeV2Verifier.SignatureInfo signatureInfo;

    public ChannelContext() {
        // Both checks off.
        this(false, false);
    }

    public ChannelContext(boolean verify, boolean verifyRepeat) {
        this.verify = verify;
        this.verifyRepeat = verifyRepeat;
    }

    public StringBuilder getTrace() {
        return trace;
    }

    public ApkSignatureSchemeV2Verifier.SignatureInfo getSignatureInfo() {
        return signatureInfo;
    }

    public void setSignatureInfo(ApkSignatureSchemeV2Verifier.SignatureInfo signatureInfo) {
        this.signatureInfo = signatureInfo;
    }

    /** Whether the v2 signature is verified, not only found. */
    public boolean isVerify() {
        return verify;
    }

    /** Whether a signing block that already holds extra entries is reported. */
    public boolean isVerifyRepeat() {
        return verifyRepeat;
    }
}
