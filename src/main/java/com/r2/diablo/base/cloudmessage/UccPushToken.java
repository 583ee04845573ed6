/*
 * Immutable value holding the token text and its expiry time. The constructor checks neither, so a
 * null token or a past expiry is stored as given.
 */
package com.r2.diablo.base.cloudmessage;

/**
 * A login token of the long connection and the time (ms) it expires at.
 */
public class UccPushToken {

    private final String token;
    private final long expireTime;

    public UccPushToken(String token, long expireTime) {
        this.token = token;
        this.expireTime = expireTime;
    }

    public String getToken() {
        return token;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
