/*
 * Delivers an asynchronous call's outcome as an integer code plus typed data.
 */
package com.brivovia.pre.lib.callback;

/**
 * Result of an asynchronous call: a code and its data.
 */
public interface UniversalCallback<T> {
    void callback(int code, T data);
}
