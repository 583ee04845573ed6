/*
 * Holds the service token returned by the token endpoint. The creation time is recorded only when
 * the JSON gives a non-empty token and a positive "expires". isTokenExpires then compares the
 * milliseconds elapsed since creation with that value, so SdkOSSServiceImpl reuses the token until
 * that span has passed.
 */
package com.r2.diablo.arch.component.oss.client.sts;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * token: "your token",
 * expires: "token expires time"
 */

public class ServToken {
    private String mToken;
    private long mExpires;
    private long mCreateTime;

    public ServToken(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            mToken = jsonObject.optString("token");
            mExpires = jsonObject.optLong("expires");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Leaving mCreateTime at 0 for bad input makes isTokenExpires return true at once.
        if (!TextUtils.isEmpty(mToken) && mExpires > 0) {
            mCreateTime = System.currentTimeMillis();
        }
    }

    public String getToken() {
        return mToken;
    }

    public long getExpires() {
        return mExpires;
    }

    public boolean isTokenExpires() {
        if (mCreateTime <= 0 || mExpires <= 0) {
            return true;
        }

        // mExpires is treated as milliseconds; with 600000, the token expires just after 10
        // minutes.
        return System.currentTimeMillis() - mCreateTime > mExpires;
    }

    @Override
    public String toString() {
        return "ServToken{" +
                "mToken='" + mToken + '\'' +
                ", mExpires='" + mExpires + '\'' +
                '}';
    }
}
