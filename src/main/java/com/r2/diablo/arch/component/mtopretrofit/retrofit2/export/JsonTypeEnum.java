/*
 * Each constant stores a string equal to its own name, so getJsonType and name() give the same
 * text, such as "ORIGINALJSON".
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export;

/** The JSON form of the reply; getJsonType() is the name of the mtop SDK's JsonTypeEnum constant. */
public enum JsonTypeEnum {
    JSON("JSON"),
    ORIGINALJSON("ORIGINALJSON");

    private final String jsonType;

    JsonTypeEnum(String jsonType) {
        this.jsonType = jsonType;
    }

    public String getJsonType() {
        return jsonType;
    }
}
