/*
 * Keeps cache entries by key. DroidCacheManager works without one when it is null.
 */
package com.r2.diablo.arch.component.maso.core.network.datadroid.cache;

/** The lasting store behind DroidCacheManager. */
public interface IApiCacheDao {
    CacheEntry get(String key);

    void put(String key, CacheEntry entry);
}
