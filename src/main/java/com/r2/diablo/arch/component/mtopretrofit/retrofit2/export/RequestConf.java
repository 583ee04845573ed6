/*
 * Plain holder of per-request cache settings, including an optional custom cache key.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export;

public class RequestConf {
    public boolean fromCache;
    public CacheType cacheType;
    public int cacheTime;
    /**
     * 自定义缓存 KEY
     */
    public String cacheKey;
}
