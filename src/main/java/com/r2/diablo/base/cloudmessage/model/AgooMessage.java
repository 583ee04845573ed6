/*
 * AgooMsgDispatcher fills all four public fields before any observer receives the object.
 */
package com.r2.diablo.base.cloudmessage.model;

/**
 * One push message: the module it is for, the module's data (JSON text) and the push service's
 * message id and source.
 */
public class AgooMessage {
    public String module;
    public String moduleData;
    public String tbMsgId;
    public String tbMsgSource;
}
