/*
 * Chosen per service method through the CacheStrategy annotation.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export;

/** How a call uses the response cache: not at all, or answered from it while fresh. */
public enum CacheType {
    NET,
    CACHE,
    CACHE_AND_NET
}
