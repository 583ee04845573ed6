/*
 * A single callback that receives a token string and an integer result code.
 */
package com.r2.diablo.base.security;

/**
 * Told the result of a UMID fetch (DiablobaseSecuritySettings.umidInitListenerExt): the token and
 * the result code, 200 on success.
 */
public interface SecurityUMIDInitListenerExt {
    void onUMIDInitFinishedEx(String token, int code);
}
