/*
 * The string each constant holds equals its name, so getProtocol returns "HTTPSECURE" for
 * HTTPSECURE, the same as name().
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export;

/** The protocol of a call; getProtocol() is the name of the mtop SDK's ProtocolEnum constant. */
public enum ProtocolEnum {
    HTTP("HTTP"),
    HTTPSECURE("HTTPSECURE");

    private final String protocol;

    ProtocolEnum(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }
}
