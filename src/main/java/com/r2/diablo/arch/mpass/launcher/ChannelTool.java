/*
 * Reads the pull-up value from the channel data of the installed package file and caches it in a
 * static field.
 */
package com.r2.diablo.arch.mpass.launcher;

import android.content.Context;

import com.selberix.channel.sdk.Client;
import com.selberix.channel.sdk.Result;
import com.r2.diablo.arch.library.base.log.L;

import java.util.Map;

public class ChannelTool {

    private static final String KEY_PULLUP = "pullup";

    private static String sPullUpUrl;

    public static String getJumpPageType(Context context) {
        // Null means the value has not been read yet. read always leaves a non-null value, so
        // later calls reuse the cached one.
        if (sPullUpUrl == null) {
            read(context.getPackageResourcePath());
        }
        return sPullUpUrl;
    }

    private static void read(String path) {
        final Result result = Client.read(path);
        L.d("ChannelTool result = " + result);

        if (result != null) {
            if (result.isSuccess()) {
                final Result.ChannelResult channelResult = result.getResult();
                if (channelResult != null) {
                    final Map<String, String> resultMap = channelResult.getVal();
                    if (resultMap != null) {
                        sPullUpUrl = resultMap.get(KEY_PULLUP);
                    }
                }
            }
        }

        // Any failure or missing key ends as an empty string, which callers get instead of null.
        if (sPullUpUrl == null) {
            sPullUpUrl = "";
        }
    }

}
