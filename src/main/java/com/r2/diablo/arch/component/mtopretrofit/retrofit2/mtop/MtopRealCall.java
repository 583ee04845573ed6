/*
 * Wraps one configured MtopBusiness and sends it through an interceptor chain. newRealCall builds
 * the business object from the request factory, copying only the options the factory actually
 * sets. Both execute and enqueue assemble the same chain, starting at index 0: the interceptors
 * registered for the Mtop instance, then CacheInterceptor when the factory uses the cache, then
 * CallServerInterceptor last. The async path also wraps the listener so that successful API
 * answers are written to NGAVFSApiCache on the Mtop thread pool.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop;

import android.text.TextUtils;

import anetwork.network.cache.RpcCache;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.MTopInterceptorManager;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.cache.NGAVFSApiCache;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.CacheType;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.RequestConf;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.interceptor.Interceptor;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;

public class MtopRealCall<T> {
    private MtopRequestFactory mtopRequestFactory;
    private MtopRequest mtopRequest;
    private MtopBusiness mtopBusiness;
    private Type type;

    private MtopRealCall(MtopBusiness mtopBusiness) {
        this.mtopBusiness = mtopBusiness;
    }

    /**
     * Optional settings are applied only when present: an empty domain or biz extension, a null
     * JSON type or map, or a net info of -1 leaves the SDK default in place, while timeouts,
     * method, protocol, source and retry count are always set.
     */
    public static MtopRealCall newRealCall(Mtop mtop, MtopRequestFactory mtopRequestFactory, Object[] args) {
        MtopRequest mtopRequest = mtopRequestFactory.create(args);
        MtopBusiness mtopBusiness = MtopBusiness.build(mtop, mtopRequest);
        if (!TextUtils.isEmpty(mtopRequestFactory.getDomain())) {
            mtopBusiness.setCustomDomain(mtopRequestFactory.getDomain());
        }
        if (!TextUtils.isEmpty(mtopRequestFactory.getReqBizExt())) {
            mtopBusiness.setReqBizExt(mtopRequestFactory.getReqBizExt());
        }
        if (mtopRequestFactory.getJsonTypeEnum() != null) {
            mtopBusiness.setJsonType(mtopRequestFactory.getJsonTypeEnum());
        }
        if (mtopRequestFactory.getNetInfo() != -1) {
            mtopBusiness.setNetInfo(mtopRequestFactory.getNetInfo());
        }
        if (mtopRequestFactory.isNoCache()) {
            mtopBusiness.setCacheControlNoCache();
        }
        if (mtopRequestFactory.isUseCache()) {
            mtopBusiness.useCache();
        }
        if (mtopRequestFactory.isUseWua()) {
            mtopBusiness.useWua();
        }
        if (mtopRequestFactory.getHeaders() != null) {
            mtopBusiness.headers(mtopRequestFactory.getHeaders());
        }
        if (mtopRequestFactory.getHttpQueryParameters() != null) {
            // Each query parameter entry is added one by one, in the map's iteration order.
            for (Map.Entry<String, String> entry : mtopRequestFactory.getHttpQueryParameters().entrySet()) {
                mtopBusiness.addHttpQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        mtopBusiness.setConnectionTimeoutMilliSecond(mtopRequestFactory.getConnectTimeout());
        mtopBusiness.setSocketTimeoutMilliSecond(mtopRequestFactory.getSocketTimeout());
        mtopBusiness.reqMethod(mtopRequestFactory.getMethodEnum());
        mtopBusiness.protocol(mtopRequestFactory.getProtocolEnum());
        mtopBusiness.setReqSource(mtopRequestFactory.getReqSource());
        mtopBusiness.retryTime(mtopRequestFactory.getRetryTime());
        // The factory is kept because each chain run asks it for a RequestConf and for whether to
        // add the cache interceptor.
        MtopRealCall instance = new MtopRealCall(mtopBusiness);
        instance.mtopRequestFactory = mtopRequestFactory;
        return instance;

    }

    private MtopResponse syncCall() {
        return getResponseWithInterceptorChain();
    }

    /**
     * Delegates to the MtopBusiness; isCanceled reads the same object's task state.
     */
    public void cancel() {
        if (mtopBusiness != null) {
            mtopBusiness.cancelRequest();
        }
    }

    /**
     * The RequestConf built here only decides whether to write the cache after success; the chain
     * gets its own from buildRequestConf below.
     */
    public void enqueue(final IRemoteBaseListener listener) {
        final MtopRequest request = mtopBusiness.request;
        final RequestConf requestConf = mtopRequestFactory.buildRequestConf();
        getResponseWithInterceptorChainCallback(new IRemoteBaseListener() {
            @Override
            public void onError(int i, MtopResponse response, Object var) {
                if (listener != null) {
                    listener.onError(i, response, var);
                }
            }

            @Override
            public void onSuccess(int i, final MtopResponse mtopResponse, BaseOutDo var2, Object var3) {
                // A cache write needs both an API success and a CACHE or CACHE_AND_NET type, and
                // it does not check isUseCache; it runs on the pool, so it may finish before or
                // after the listener below runs.
                if (mtopResponse != null && mtopResponse.isApiSuccess()) {
                    if (requestConf.cacheType == CacheType.CACHE || requestConf.cacheType == CacheType.CACHE_AND_NET) {
                        MtopSDKThreadPoolExecutorFactory.getDefaultThreadPoolExecutor().submit(new Runnable() {
                            @Override
                            public void run() {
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
                        });
                    }
                }
                // A null listener is tolerated in all three callbacks, and the answer is then
                // simply dropped.
                if (listener != null) {
                    listener.onSuccess(i, mtopResponse, var2, var3);
                }
            }

            @Override
            public void onSystemError(int i, MtopResponse response, Object var) {
                if (listener != null) {
                    listener.onSystemError(i, response, var);
                }
            }
        });
    }

    public MtopResponse execute() {
        return syncCall();
    }

    /**
     * Returns whatever setResponseType stored; it is null until that is called.
     */
    public Type getResponseType() {
        return type;
    }

    /**
     * Order matters: CallServerInterceptor sits at the end so the shared interceptors and the
     * cache lookup run before it, and request() returns the same mtopBusiness used for the chain's
     * first step.
     */
    public MtopResponse getResponseWithInterceptorChain() {
        MtopBusiness mtopBusiness = request();
        List<Interceptor> interceptorList = new ArrayList<>();
        interceptorList.addAll(MTopInterceptorManager.getInterceptors(mtopBusiness.getMtopInstance()));
        if (mtopRequestFactory.isUseCache()) {
            interceptorList.add(new CacheInterceptor());
        }
        interceptorList.add(new CallServerInterceptor());
        RealInterceptorChain realInterceptorChain = new RealInterceptorChain(interceptorList, 0, request(), mtopRequestFactory.buildRequestConf());
        return realInterceptorChain.proceed(mtopBusiness);
    }

    /**
     * Builds the same chain as getResponseWithInterceptorChain but starts it with enqueue, handing
     * the listener to the chain instead of returning a response.
     */
    public void getResponseWithInterceptorChainCallback(IRemoteBaseListener listener) {
        MtopBusiness mtopBusiness = request();
        List<Interceptor> interceptorList = new ArrayList<>();
        interceptorList.addAll(MTopInterceptorManager.getInterceptors(mtopBusiness.getMtopInstance()));
        if (mtopRequestFactory.isUseCache()) {
            interceptorList.add(new CacheInterceptor());
        }
        interceptorList.add(new CallServerInterceptor());
        RealInterceptorChain realInterceptorChain = new RealInterceptorChain(interceptorList, 0, request(), mtopRequestFactory.buildRequestConf());
        realInterceptorChain.enqueue(mtopBusiness, listener);
    }

    public boolean isCanceled() {
        return mtopBusiness.isTaskCanceled();
    }

    public MtopBusiness request() {
        return mtopBusiness;
    }

    public void setResponseType(Type type) {
        this.type = type;
    }
}
