package com.brivovia.pre.lib.gson.stream;

/**
 * A structure, name, or value type in a JSON-encoded string.
 */
public enum JsonToken {
    /**
     * NAME is a property name inside an object, never a STRING value.
     */
    BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME,
    STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT,
}
