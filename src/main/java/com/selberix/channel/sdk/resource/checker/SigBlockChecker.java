/*
 * Validates the APK Signature Scheme v2 block and caches the parsed SignatureInfo in the
 * ChannelContext, where SigBlockReader later reads it. This checker must therefore run before that
 * reader on the same context. Optional full verification and a repeat-write test are driven by
 * context flags.
 */
package com.selberix.channel.sdk.resource.checker;

import com.selberix.channel.sdk.ChannelContext;
import com.selberix.channel.sdk.Checker;
import com.selberix.channel.sdk.Result;
import com.selberix.channel.sdk.deps.check.ApkSignatureSchemeV2Verifier;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.Map;

public class SigBlockChecker implements Checker {

    public Result check(String apkFile, ChannelContext context) {
        context.getTrace().append("-> check sig block ->");
        Result result = new Result();
        try {
            ApkSignatureSchemeV2Verifier.SignatureInfo signatureInfo = ApkSignatureSchemeV2Verifier.checkSignature(apkFile);
            // The info is stored before the null check, so a following SigBlockReader sees null
            // and returns notCheck rather than re-parsing.
            context.setSignatureInfo(signatureInfo);
            if (signatureInfo == null) {
                return new Result(-5, "not has sig block!");
            }
            if (signatureInfo.getSignatureBlock() == null) {
                return Result.notCheck(apkFile);
            }

            Map<Integer, ByteBuffer> schemeV2Block = signatureInfo.getApkSignatureSchemeV2Block();
            if (schemeV2Block == null) {
                return Result.notFormat(apkFile);
            }
            // This runs only when verification is enabled; an empty result from verify is reported
            // as -6.
            if (context.isVerify()) {
                byte[] bytes = ApkSignatureSchemeV2Verifier.verify(apkFile);
                if (bytes.length <= 0) {
                    return new Result(-6, "verify invalid");
                }
            }
            // Entries beyond the expected count mean extra data was already written. Example: two
            // entries including the padding entry pass. Two entries without the padding entry, or
            // three including it, return alreadyWrite with check still set to true.
            if (context.isVerifyRepeat()) {
                // 0x42726577 is the signing block's padding entry, which is not counted as extra data
                if ((schemeV2Block.size() > 1 && schemeV2Block.get(0x42726577) == null) ||
                        (schemeV2Block.size() > 2 && schemeV2Block.get(0x42726577) != null)) {
                    Result result1 = Result.alreadyWrite(apkFile);
                    result1.getResult().setCheck(true);
                    return result1;
                }
            }

            result.getResult().setCheck(true);
            return result;
        } catch (FileNotFoundException e) {
            return Result.notFound(apkFile, e);
        } catch (SecurityException e) {
            return Result.notAccess(apkFile, e);
        } catch (Exception e) {
            return Result.unknown(apkFile, e);
        }
    }
}
