/*
 * Reads the same key/value entry as SigBlockReader, but parses the APK itself through
 * ApkSignatureSchemeV3Verifier.checkSign instead of using a SignatureInfo cached in the context,
 * so no checker needs to run first. A null map or a missing 0x71777777 entry gives notFormat.
 * Present bytes are decoded with KVMessageTransfer.
 */
package com.selberix.channel.sdk.resource.reader;

import com.selberix.channel.sdk.ChannelContext;
import com.selberix.channel.sdk.ChannelReader;
import com.selberix.channel.sdk.Result;
import com.selberix.channel.sdk.deps.check.ApkSignatureSchemeV3Verifier;
import com.selberix.channel.sdk.resource.message.KVMessageTransfer;
import com.selberix.channel.sdk.resource.message.MessageTransfer;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class SigBlockV3Reader implements ChannelReader {

    @Override
    public Result read(String apk, ChannelContext context) {
        context.getTrace().append("-> read sigv3 block ->");

        Result result = new Result();
        try {
            Map<Integer, ByteBuffer> signatureInfo = ApkSignatureSchemeV3Verifier.checkSign(apk);
            if (signatureInfo == null) {
                return Result.notFormat(apk);
            }
            ByteBuffer byteBuffer = signatureInfo.get(0x71777777);

            if (byteBuffer == null) {
                return Result.notFormat(apk);
            }

            byte[] bytes = Arrays.copyOfRange(byteBuffer.array(),
                    byteBuffer.arrayOffset() + byteBuffer.position(),
                    byteBuffer.arrayOffset() + byteBuffer.limit());

            // An empty entry returns a result with no value set.
            if (bytes != null && bytes.length > 0) {
                MessageTransfer messageTransfer = new KVMessageTransfer();
                result.getResult().setVal(messageTransfer.parse(bytes));
            }
            return result;
        } catch (Exception e) {
            // Every exception, including file-not-found and access errors, is reported here as
            // unknown.
            return Result.unknown(apk, e);
        }
    }
}
