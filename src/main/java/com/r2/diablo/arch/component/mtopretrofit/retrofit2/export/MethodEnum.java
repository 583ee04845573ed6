/*
 * Every constant keeps its own name as its string, so getMethod returns "PATCH" for PATCH,
 * matching name().
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export;

/** The HTTP method of a call; getMethod() is the name of the mtop SDK's MethodEnum constant. */
public enum MethodEnum {
    GET("GET"),
    POST("POST"),
    HEAD("HEAD"),
    PATCH("PATCH");

    private final String method;

    MethodEnum(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
