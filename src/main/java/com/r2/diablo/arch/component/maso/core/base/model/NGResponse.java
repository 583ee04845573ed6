/*
 * Holds the fields every gateway answer shares, plus which gateway answered and whether it was a
 * backup or cached.
 */
package com.r2.diablo.arch.component.maso.core.base.model;

/** A gateway answer: {"code":..,"message":..,"state":{"code":..,"msg":..}} plus the data of a subclass. */
public class NGResponse {
    public int code;
    public String message;
    public NGState state;
    public String gateWay;
    public boolean isBackupGateWay;
    public boolean isCached;
}
