/*
 * Plain holder for a locked service key, with the lock's start time and its length. All three
 * fields are public and mutable. toString builds readable text for logs.
 */
package com.brivovia.pre.lib.network.antiattack;

/**
 * 服务锁定对象
 *
 */
public class LockedEntity {
	/** service的key **/
	public String key;
	
	/** 锁定开始时间 */
	public long lockStartTime;
	
	/** 锁定时间 */
	public long lockInterval;

    public LockedEntity(String key, long lockStartTime, long lockInterval) {
        this.key = key;
        this.lockStartTime = lockStartTime;
        this.lockInterval = lockInterval;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(64);
        builder.append("LockedEntity [key=");
        builder.append(key);
        builder.append(", lockStartTime=");
        builder.append(lockStartTime);
        builder.append(", lockInterval=");
        builder.append(lockInterval);
        builder.append("]");
        return builder.toString();
    }
}
