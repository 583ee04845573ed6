/*
 * Passes the check only when the APK's v3 signing-block map, read through
 * ApkSignatureSchemeV3Verifier.checkSign, contains an entry under V3_SIG_CODE. A null or empty map
 * gives a -5 result. A non-empty map without that key returns a fresh Result whose check flag is
 * left untouched.
 */
package com.selberix.channel.sdk.resource.checker;

import com.selberix.channel.sdk.ChannelContext;
import com.selberix.channel.sdk.Checker;
import com.selberix.channel.sdk.Result;
import com.selberix.channel.sdk.deps.check.ApkSignatureSchemeV3Verifier;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class SigBlockV3Checker implements Checker {

    private static final int V3_SIG_CODE = 0xf05368c0;

    /**
     * Copies the bytes between position and limit of a heap buffer; adding arrayOffset keeps
     * slices correct, and array() throws for buffers without a backing array.
     */
    private static byte[] getBytes(ByteBuffer byteBuffer) {
        return Arrays.copyOfRange(byteBuffer.array(),
                byteBuffer.arrayOffset() + byteBuffer.position(),
                byteBuffer.arrayOffset() + byteBuffer.limit());
    }

    @Override
    public Result check(String apk, ChannelContext context) {

        context.getTrace().append("-> check sig block v3->");

        Result result = new Result();
        try {
            Map<Integer, ByteBuffer> signatures = ApkSignatureSchemeV3Verifier.checkSign(apk);

            if (signatures == null || signatures.isEmpty()) {
                return new Result(-5, "not has sig block!");
            }

            // Only the key's presence is tested; the entry's contents are not read.
            ByteBuffer byteBuffer = signatures.get(V3_SIG_CODE);
            if (byteBuffer != null) {
                result.getResult().setCheck(true);
            }
            return result;

        } catch (SecurityException e) {
            return Result.notAccess(apk, e);
        } catch (Exception e) {
            return Result.unknown(apk, e);
        }
    }
}
