/*
 * Generic envelope that pairs a State status with a typed data payload.
 */
package com.r2.diablo.appbundle.upgrade.model;

import androidx.annotation.Keep;

@Keep
public class Result<T> {
    public State state;
    public T data;
}
