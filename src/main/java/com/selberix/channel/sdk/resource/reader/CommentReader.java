/*
 * Reads channel values from the APK's zip comment: the raw comment bytes are handed to
 * ZipPackInfoHelper.readProperty, and the resulting Properties are copied into a String map set as
 * the result value. When no properties come back, the result is returned without a value. File,
 * permission and other errors become the matching failure Results.
 */
package com.selberix.channel.sdk.resource.reader;

import com.selberix.channel.sdk.ChannelContext;
import com.selberix.channel.sdk.ChannelReader;
import com.selberix.channel.sdk.Result;
import com.selberix.channel.sdk.deps.ZipCommentHelper;
import com.selberix.channel.sdk.deps.ZipPackInfoHelper;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CommentReader implements ChannelReader {

    @Override
    public Result read(String apk, ChannelContext context) {
        context.getTrace().append("-> read comment ->");
        Result result = new Result();
        try {
            byte[] comments = ZipCommentHelper.readComment(apk);
            Properties properties = ZipPackInfoHelper.readProperty(comments);
            if (properties != null) {
                Map<String, String> map0 = new HashMap<String, String>();
                for (Object key : properties.keySet()) {
                    // String concatenation turns each key into a String so the copy fits the map's
                    // type.
                    map0.put("" + key, properties.getProperty("" + key));
                }
                result.getResult().setVal(map0);
            }
            return result;
        } catch (FileNotFoundException e) {
            return Result.notFound(apk, e);
        } catch (SecurityException e) {
            return Result.notAccess(apk, e);
        } catch (Exception e) {
            return Result.unknown(apk, e);
        }
    }
}
