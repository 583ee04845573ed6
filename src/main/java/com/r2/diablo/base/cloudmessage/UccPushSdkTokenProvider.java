/*
 * fetchToken returns the token together with its expiry, as one UccPushToken.
 */
package com.r2.diablo.base.cloudmessage;

/**
 * Gives the long connection its login token; called on a worker thread. Null means no token.
 */
public interface UccPushSdkTokenProvider {
    UccPushToken fetchToken();
}
