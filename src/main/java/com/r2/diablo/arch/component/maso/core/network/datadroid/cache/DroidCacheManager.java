/*
 * Reads go to the memory LRU first and ask the store only when type is 1; a store hit is not
 * copied back into memory. setCache always writes memory, and writes the store only when asked.
 * Only getDataCache checks expiry, at read time.
 */
package com.r2.diablo.arch.component.maso.core.network.datadroid.cache;

import android.util.LruCache;

/** A memory cache of maxSize entries in front of an optional lasting store. */
public class DroidCacheManager {
    private final LruCache<String, CacheEntry> memory;
    private final IApiCacheDao dao;

    public DroidCacheManager(int maxSize, IApiCacheDao dao) {
        this.memory = new LruCache<>(maxSize);
        this.dao = dao;
    }

    /** The entry while it has not expired, or null. */
    public CacheEntry getDataCache(String key, int type) {
        CacheEntry entry = getDataForceCache(key, type);
        // Expiry counts whole seconds and includes its last second: set with time 60 at second
        // 1000, the entry lasts through 1060 and is gone at 1061.
        return entry != null && entry.expireTime >= System.currentTimeMillis() / 1000 ? entry : null;
    }

    /** The entry however old, or null. */
    public CacheEntry getDataForceCache(String key, int type) {
        CacheEntry entry = memory.get(key);
        if (entry == null && dao != null && type == 1) {
            entry = dao.get(key);
        }
        return entry;
    }

    /** Keeps the value for time seconds, in memory and (persist) in the store. */
    public void setCache(String key, String value, int time, int type, boolean persist) {
        CacheEntry entry = new CacheEntry();
        entry.value = value;
        entry.type = type;
        entry.expireTime = System.currentTimeMillis() / 1000 + time;
        // LruCache evicts the least recently used entry once maxSize entries are exceeded.
        memory.put(key, entry);
        if (persist && dao != null) {
            dao.put(key, entry);
        }
    }
}
