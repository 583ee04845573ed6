/*
 * Delegates to ApkSignatureSchemeV2Verifier.checkSignature, which finds and parses the block, and
 * hands back its full pair map whatever IDs it holds. Nothing is verified here, and a malformed
 * entry surfaces as IOException.
 */
package com.selberix.channel.sdk.deps.check;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

/** The APK Signing Block's ID-value pairs, as the v3 (0xf05368c0) checker and reader read them. */
public final class ApkSignatureSchemeV3Verifier {
    private ApkSignatureSchemeV3Verifier() {
    }

    /** The pairs, or null when the APK has no signing block. */
    public static Map<Integer, ByteBuffer> checkSign(String apk) throws IOException {
        ApkSignatureSchemeV2Verifier.SignatureInfo info = ApkSignatureSchemeV2Verifier.checkSignature(apk);
        return info == null ? null : info.getApkSignatureSchemeV2Block();
    }
}
