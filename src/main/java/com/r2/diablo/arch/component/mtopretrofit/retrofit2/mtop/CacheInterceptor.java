/*
 * Serves Mtop responses from NGAVFSApiCache when RequestConf asks for CACHE or CACHE_AND_NET, and
 * forwards everything else down the chain. An entry is served only if it is FRESH, younger than
 * maxAge seconds and saved for the same API version; otherwise it is re-saved as TIMEOUT or
 * NEED_UPDATE, or removed, and the network is used. The blocking path stores successful network
 * answers itself, while the callback path leaves storing to the listener that MtopRealCall.enqueue
 * wraps around it.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop;

import android.text.TextUtils;

import anetwork.network.cache.RpcCache;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.cache.NGAVFSApiCache;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.CacheType;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.RequestConf;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.interceptor.Interceptor;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;

import java.util.Date;

import mtopsdk.framework.util.a_2;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;

public class CacheInterceptor implements Interceptor {

    /**
     * Builds a synthetic response from a cached entry: API name and version come from the request,
     * body and headers come from the cache, and the code is fixed at 200 so callers treat it like
     * a network answer.
     */
    public static MtopResponse initResponseFromCache(RpcCache rpcCache, MtopRequest request) {
        MtopResponse mtopResponse = new MtopResponse();
        mtopResponse.setApi(request.getApiName());
        mtopResponse.setV(request.getVersion());
        mtopResponse.setBytedata(rpcCache.body);
        mtopResponse.setHeaderFields(rpcCache.header);
        mtopResponse.setResponseCode(200);
        a_2.c(mtopResponse);
        return mtopResponse;
    }

    @Override
    public MtopResponse intercept(final Chain chain) {
        final RequestConf requestConf = chain.requestConf();
        if (CacheType.CACHE == requestConf.cacheType || CacheType.CACHE_AND_NET == requestConf.cacheType) {
            final MtopRequest request = chain.request().request;
            // fromCache is set once an answer has come from the cache; when it is already true the
            // lookup is skipped and the request goes straight to the network.
            if (!requestConf.fromCache) {
                RpcCache rpcCache = NGAVFSApiCache.getInstance().get(requestConf.cacheKey, request.getApiName());
                if (rpcCache != null && rpcCache.cacheStatus == RpcCache.CacheStatus.FRESH) {
                    // Age in whole seconds, truncated by integer division: an entry created 30999
                    // ms ago gives 30, so with maxAge 30 it still passes the check below.
                    long expiredTime = (System.currentTimeMillis() - rpcCache.cacheCreateTime) / 1000;
                    if (expiredTime <= rpcCache.maxAge) {
                        String version = request.getVersion();
                        // A young enough entry is still rejected if it was saved for another API
                        // version; two null versions count as equal here.
                        if (TextUtils.equals(version, rpcCache.version)) {
                            NGAVFSApiCache.getInstance().put(requestConf.cacheKey, request.getApiName(), rpcCache);
                            MtopResponse mtopResponse = initResponseFromCache(rpcCache, request);
                            // Marks the shared RequestConf so code holding it can tell this answer
                            // came from the cache.
                            requestConf.fromCache = true;
                            return mtopResponse;
                        } else {
                            rpcCache.cacheStatus = RpcCache.CacheStatus.NEED_UPDATE;
                        }
                    } else {
                        rpcCache.cacheStatus = RpcCache.CacheStatus.TIMEOUT;
                    }
                    // Reached only on a miss: the entry is written back with its downgraded
                    // status, so the next lookup finds it non-FRESH and removes it.
                    NGAVFSApiCache.getInstance().put(requestConf.cacheKey, request.getApiName(), rpcCache);
                } else {
                    // An entry that exists but is not FRESH is dropped; on success, the network
                    // call below replaces it.
                    if (rpcCache != null) {
                        NGAVFSApiCache.getInstance().remove(request.getApiName(), requestConf.cacheKey);
                    }
                }
            }
            MtopResponse mtopResponse = chain.proceed(chain.request());
            if (mtopResponse != null && mtopResponse.isApiSuccess()) {
                // Successful answers are stored with maxAge taken from RequestConf.cacheTime,
                // which the age check above reads as seconds, and with a creation time of now.
                if (requestConf.cacheType == CacheType.CACHE || requestConf.cacheType == CacheType.CACHE_AND_NET) {
                    RpcCache cache = new RpcCache();
                    cache.body = mtopResponse.getBytedata();
                    cache.header = mtopResponse.getHeaderFields();
                    cache.version = request.getVersion();
                    cache.cacheCreateTime = System.currentTimeMillis();
                    cache.cacheStatus = RpcCache.CacheStatus.FRESH;
                    cache.maxAge = requestConf.cacheTime;
                    cache.lastModified = new Date().toString();
                    NGAVFSApiCache.getInstance().put(requestConf.cacheKey, request.getApiName(), cache);
                }
            }
            return mtopResponse;

        } else {
            return chain.proceed(chain.request());
        }
    }

    /**
     * Same cache policy as intercept, but the lookup runs on the Mtop default thread pool, so a
     * hit calls listener.onSuccess from a pool thread with code 0 and null output objects, and a
     * miss is enqueued from that thread.
     */
    @Override
    public void interceptWithCallback(final Chain chain, final IRemoteBaseListener listener) {
        final RequestConf requestConf = chain.requestConf();
        if (CacheType.CACHE == requestConf.cacheType || CacheType.CACHE_AND_NET == requestConf.cacheType) {
            final MtopRequest request = chain.request().request;
            if (!requestConf.fromCache) {
                MtopSDKThreadPoolExecutorFactory.getDefaultThreadPoolExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        RpcCache rpcCache = NGAVFSApiCache.getInstance().get(requestConf.cacheKey, request.getApiName());
                        if (rpcCache != null && rpcCache.cacheStatus == RpcCache.CacheStatus.FRESH) {
                            long expiredTime = (System.currentTimeMillis() - rpcCache.cacheCreateTime) / 1000;
                            if (expiredTime <= rpcCache.maxAge) {
                                String version = request.getVersion();
                                if (TextUtils.equals(version, rpcCache.version)) {
                                    NGAVFSApiCache.getInstance().put(requestConf.cacheKey, request.getApiName(), rpcCache);
                                    MtopResponse mtopResponse = initResponseFromCache(rpcCache, request);
                                    requestConf.fromCache = true;
                                    listener.onSuccess(0, mtopResponse, null, null);
                                    return;
                                } else {
                                    rpcCache.cacheStatus = RpcCache.CacheStatus.NEED_UPDATE;
                                }
                            } else {
                                rpcCache.cacheStatus = RpcCache.CacheStatus.TIMEOUT;
                            }
                            NGAVFSApiCache.getInstance().put(requestConf.cacheKey, request.getApiName(), rpcCache);
                        } else {
                            if (rpcCache != null) {
                                NGAVFSApiCache.getInstance().remove(request.getApiName(), requestConf.cacheKey);
                            }
                        }
                        chain.enqueue(chain.request(), listener);
                    }
                });

            } else {
                // Already answered from the cache once, so the request goes to the network without
                // a lookup.
                chain.enqueue(chain.request(), listener);
            }
        } else {
            chain.enqueue(chain.request(), listener);
        }
    }
}
