/*
 * Reads channel key/value pairs from the v2 signing block without re-parsing the APK. It takes the
 * SignatureInfo that SigBlockChecker stored in the context, looks up the entry under 0x71777777
 * and decodes its bytes with KVMessageTransfer. Missing cached info gives notCheck; a missing
 * block map or entry gives notFormat.
 */
package com.selberix.channel.sdk.resource.reader;

import com.selberix.channel.sdk.ChannelContext;
import com.selberix.channel.sdk.ChannelReader;
import com.selberix.channel.sdk.Result;
import com.selberix.channel.sdk.deps.check.ApkSignatureSchemeV2Verifier;
import com.selberix.channel.sdk.resource.message.KVMessageTransfer;
import com.selberix.channel.sdk.resource.message.MessageTransfer;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class SigBlockReader implements ChannelReader {
    @Override
    public Result read(String apk, ChannelContext context) {
        context.getTrace().append("-> read sig block ->");
        Result result = new Result();
        // This depends on a checker having run first on this context; the apk path is used only
        // for reporting.
        ApkSignatureSchemeV2Verifier.SignatureInfo signatureInfo = context.getSignatureInfo();
        if (signatureInfo == null) {
            return Result.notCheck(apk);
        }
        if (signatureInfo.getSignatureBlock() == null) {
            return Result.notCheck(apk);
        }

        try {
            Map<Integer, ByteBuffer> schemeV2Block = signatureInfo.getApkSignatureSchemeV2Block();
            if (schemeV2Block == null) {
                return Result.notFormat(apk);
            }
            ByteBuffer byteBuffer = schemeV2Block.get(0x71777777);

            if (byteBuffer == null) {
                return Result.notFormat(apk);
            }

            // Copies only the bytes from position to limit; adding arrayOffset keeps the range
            // correct when the buffer is a slice of a larger array.
            byte[] bytes = Arrays.copyOfRange(byteBuffer.array(),
                    byteBuffer.arrayOffset() + byteBuffer.position(),
                    byteBuffer.arrayOffset() + byteBuffer.limit());

            // An empty entry leaves the result without a value, rather than storing the null that
            // parse returns for empty input.
            if (bytes != null && bytes.length > 0) {
                MessageTransfer messageTransfer = new KVMessageTransfer();
                result.getResult().setVal(messageTransfer.parse(bytes));
            }
            return result;
        } catch (Exception e) {


            return Result.unknown(apk, e);
        }
    }
}
