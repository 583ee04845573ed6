/*
 * The inner state of a gateway answer: a numeric code and a message.
 */
package com.r2.diablo.arch.component.maso.core.base.model;

public class NGState {
    public int code;
    public String msg;
}
