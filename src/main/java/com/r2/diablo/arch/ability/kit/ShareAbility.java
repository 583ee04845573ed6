/*
 * Builds one text to share and hands it, with the ability's context, to ShareFacecade, then
 * finishes with an empty object. A missing context or empty text gives error -1.
 */
package com.r2.diablo.arch.ability.kit;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.FinishResult;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.mpass.base.share.ShareFacecade;

/**
 * Shares the params' text (its "content", or else its "title" and "url") through the app's share
 * facade.
 */
public class ShareAbility {

    public void openShare(IAbilityContext context, JSONObject params, AbilityCallback callback) {
        String content = params.getString("content");
        if (TextUtils.isEmpty(content)) {
            // Missing parts count as empty: title "Hi" with no url joins to "Hi " and trims to
            // "Hi". With neither, the text is empty and the call fails below.
            content = TextUtils.join(" ", new String[]{params.getString("title") == null ? "" : params.getString("title"),
                    params.getString("url") == null ? "" : params.getString("url")}).trim();
        }
        Context ctx = context.getAbilityEnv().getContext();
        if (ctx == null || TextUtils.isEmpty(content)) {
            callback.errorCallback(new ErrorResult(-1, "nothing to share"));
            return;
        }
        ShareFacecade.share(ctx, content);
        callback.finishCallback(new FinishResult(new JSONObject()));
    }
}
