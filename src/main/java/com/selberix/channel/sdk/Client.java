/*
 * Tries the v2 procedure, then the v1 one, each with a fresh default context, and returns the
 * first successful result that has a value map.
 */
package com.selberix.channel.sdk;

import com.selberix.channel.sdk.resource.Resource;
import com.selberix.channel.sdk.resource.ResourceManager;

/** Reads an APK's channel values: from its signing block (v2), else its zip comment or file (v1). */
public final class Client {
    private Client() {
    }

    public static Result read(String apkPath) {
        Result result = null;
        for (Resource resource : new Resource[]{Resource.v2, Resource.v1}) {
            ChannelContext context = new ChannelContext();
            result = ResourceManager.applyProcedure(resource).read(apkPath, context);
            // A non-null but empty map counts here. When neither resource answers, the v1 result
            // is returned.
            if (result.isSuccess() && result.getResult().getVal() != null) {
                return result;
            }
        }
        return result;
    }
}
