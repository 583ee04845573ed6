/*
 * Holds one cached string with its source kind and its absolute expiry time.
 */
package com.r2.diablo.arch.component.maso.core.network.datadroid.cache;

/** A cached value; type 0 came from memory, 1 from the store. expireTime is in seconds. */
public class CacheEntry {
    public String value;
    public int type;
    public long expireTime;
}
