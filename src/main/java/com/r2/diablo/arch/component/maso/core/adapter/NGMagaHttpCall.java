/*
 * Runs one service-method call against an ordered list of gateway base URLs and consults a keyed
 * JSON cache according to the CacheControl mode. Calls run either synchronously through execute or
 * asynchronously through asynExecute. Each attempt sets gateWaySwitchIndex, builds a fresh raw
 * call with createRawCall and converts the result with parseResponse. A failed send or an empty
 * body moves the call on to the next gateway. NGResponse results then go through the service
 * method's interceptors and may be written back to the cache. One StatisticsItem per call object
 * is shared by every path and reported once per outcome. The paging methods reset the call's state
 * with pageBegin, let an IPageInfo adjust the NGRequest in args[0], run the call, and feed the
 * result back to that page info.
 */
package com.r2.diablo.arch.component.maso.core.adapter;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.r2.diablo.arch.component.maso.core.MasoIOException;
import com.r2.diablo.arch.component.maso.core.base.MagaManager;
import com.r2.diablo.arch.component.maso.core.base.MasoLogHelper;
import com.r2.diablo.arch.component.maso.core.base.model.NGRequest;
import com.r2.diablo.arch.component.maso.core.base.model.NGResponse;
import com.r2.diablo.arch.component.maso.core.base.model.NGState;
import com.r2.diablo.arch.component.maso.core.base.model.page.IPageInfo;
import com.r2.diablo.arch.component.maso.core.base.model.page.cursor.CursorPageInfo;
import com.r2.diablo.arch.component.maso.core.base.model.page.index.IndexPageInfo;
import com.r2.diablo.arch.component.maso.core.base.service.MasoXNGService;
import com.r2.diablo.arch.component.maso.core.http.Call;
import com.r2.diablo.arch.component.maso.core.http.Callback;
import com.r2.diablo.arch.component.maso.core.http.HttpUrl;
import com.r2.diablo.arch.component.maso.core.http.Request;
import com.r2.diablo.arch.component.maso.core.http.ResponseBody;
import com.r2.diablo.arch.component.maso.core.http.internal.Util;
import com.r2.diablo.arch.component.maso.core.interceptor.Interceptor;
import com.r2.diablo.arch.component.maso.core.network.datadroid.cache.CacheEntry;
import com.r2.diablo.arch.component.maso.core.retrofit.MagaHttpCall;
import com.r2.diablo.arch.component.maso.core.retrofit.Response;
import com.r2.diablo.arch.component.maso.core.retrofit.ServiceMethod;
import com.r2.diablo.arch.component.maso.core.retrofit.Utils;
import com.r2.diablo.arch.component.maso.core.util.MagaSDKThreadPoolExecutorFactory;
import com.r2.diablo.arch.component.maso.core.util.MagaUtils;
import com.r2.diablo.arch.component.networkbase.core.NetworkStateManager;
import com.r2.diablo.arch.component.networkbase.core.statistics.StatisticsHelper;
import com.r2.diablo.arch.component.networkbase.core.statistics.StatisticsItem;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

/**
 * Several paths cast the converted body of type T to NGResponse, so they throw ClassCastException
 * when T is any other type.
 */
public class NGMagaHttpCall<T> extends MagaHttpCall<T> {
    /**
     * Passed to serviceMethod.toRequest for every request built and to the copy made by clone.
     */
    private String bizType;
    /**
     * Built from intSeqNo. Its hash code is the key submitCallbackTask passes to the callback
     * executor, so every callback of this call uses the same key.
     */
    private String seqNo;
    private int intSeqNo;

    /**
     * 30 * 60 gives 1800, which setCache passes as the cache lifetime. pageBegin overwrites it
     * with 600. A value of 0 stops cache writes unless the mode is FORCE_CACHE or NET_FIRST.
     */
    private int cacheTime = 30 * 60;
    /**
     * With the default FORCE_NET, neither execute nor asynExecute reads the cache first, but a
     * successful 200 result is still written when cacheTime is non-zero.
     */
    private CacheControl cacheControl = CacheControl.FORCE_NET;

    private static final int DEFAULT_GATEWAY = 0;
    /**
     * Index into serviceMethod.multiBaseUrls that createRawCall uses. It must be set before a
     * request is built. Any value other than 0 marks the result as coming from a backup gateway
     * and is reported as retryCount.
     */
    private int gateWaySwitchIndex = DEFAULT_GATEWAY;


    /**
     * Created lazily by pageBegin according to the service method's page type. It stays null for
     * unpaged calls, and then no page bookkeeping happens.
     */
    public IPageInfo pageInfo;

    /**
     * Client failure codes stored in statisticsItem.clientCode. statisticsFailed replaces any of
     * them with FAIL_CODE_NETWORK_UNAVAILABLE when the device reports no network.
     */
    private static final int FAIL_CODE_TIME_OUT = 1;
    private static final int FAIL_CODE_NETWORK_ERROR = 2;
    private static final int FAIL_CODE_NETWORK_UNAVAILABLE = 3;
    private static final int FAIL_CODE_OTHER_ERROR = 4;
    private String gateWay;

    /**
     * Reused across executions of this object, so each path resets or overwrites the fields it
     * reports. t3 holds a start value until a reporting path turns it into a duration with now -
     * t3. t2 is always computed fresh from a local start time.
     */
    public StatisticsItem statisticsItem = new StatisticsItem();

    /**
     * createIntSeqNo supplies the number, and the string form simply prefixes it, for example 42
     * becomes "MAGA42".
     */
    public NGMagaHttpCall(ServiceMethod<T> serviceMethod, Object[] args, String bizType) {
        super(serviceMethod, args);
        this.bizType = bizType;
        intSeqNo = MagaUtils.createIntSeqNo();
        seqNo = "MAGA" + intSeqNo;
    }

    /**
     * Builds the request for the current gateWaySwitchIndex and gets a Call for it from the
     * service method's factory. When statistics are on, it records the build time in t0 and the
     * request body length in reqSize. It returns null, with nothing recorded, when toRequest
     * yields no request.
     */
    @Override
    public Call createRawCall() throws IOException {
        long time = 0;
        if (StatisticsHelper.isEnable) {
            time = SystemClock.elapsedRealtime();
        }
        MasoLogHelper.d("NGCode", "createRawCall serviceMethod.toRequest");
        Request request = serviceMethod.toRequest(gateWaySwitchIndex, bizType, args);
        if (request == null) {
            return null;
        }
        if (StatisticsHelper.isEnable) {
            long now = SystemClock.elapsedRealtime();
            // time stays 0 when statistics were off at entry, which keeps a later switch of
            // isEnable from recording a duration measured from zero.
            if (time != 0) {
                statisticsItem.t0 = now - time;
                statisticsItem.reqSize = request.body().contentLength();
            }
        }
        Call call = serviceMethod.callFactory.newCall(request);
        // A null from the factory becomes a NullPointerException, which both execute and
        // asynExecute store as creationFailure.
        if (call == null) {
            throw new NullPointerException("Call.Factory returned null.");
        }
        return call;
    }

    /**
     * Records a failed outcome. t2 is computed only when a start time was captured (non-zero
     * t2Begin), and t3 is converted only if something set it. Connectivity is checked last, so a
     * ConnectException reported as FAIL_CODE_NETWORK_ERROR (2) ends up as 3 when no network is
     * available.
     */
    private void statisticsFailed(long t2Begin, int clientCode, String msg, String traceId) {
        if (StatisticsHelper.isEnable) {
            long now = SystemClock.elapsedRealtime();
            if (statisticsItem.t3 != 0) {
                statisticsItem.t3 = now - statisticsItem.t3;
            }
            if (t2Begin != 0) {
                statisticsItem.t2 = now - t2Begin;
            }
            statisticsItem.isSuccess = false;
            statisticsItem.clientCode = clientCode;
            if (!NetworkStateManager.isNetworkAvailable(MagaManager.INSTANCE.mContext)) {
                statisticsItem.clientCode = FAIL_CODE_NETWORK_UNAVAILABLE;
            }
            statisticsItem.msg = msg;
            statisticsItem.traceId = traceId;
            StatisticsHelper.addStatisticsItem(statisticsItem);
        }
    }

    /**
     * Uses the seqNo hash as the executor key, and falls back to this object's identity hash only
     * if seqNo is null.
     */
    private void submitCallbackTask(Runnable runnable) {
        MagaSDKThreadPoolExecutorFactory.submitCallbackTask(seqNo != null ? seqNo.hashCode() : this.hashCode(), runnable);
    }

    /**
     * Copies the server state code and message, and leaves the item untouched when either argument
     * is null.
     */
    private void fillServerState(StatisticsItem item, NGState state) {
        if (item != null && state != null) {
            item.businessCode = state.code;
            item.msg = state.msg;
        }
    }

    private HttpUrl getHttpUrl() {
        return serviceMethod.multiBaseUrls.get(gateWaySwitchIndex);
    }

    /**
     * With three base URLs it is true only at index 2. It is synchronized on this, the same
     * monitor the asynchronous path holds while it changes the index.
     */
    private synchronized boolean isLastGateWaySwitch() {
        return gateWaySwitchIndex == (serviceMethod.multiBaseUrls.size() - 1);
    }

    /**
     * Cache modes are resolved first: ONLY_CACHE always returns here, even with null, while
     * CACHE_FIRST and FORCE_CACHE return only on a hit. Otherwise the gateways are tried in order.
     * A failure is rethrown unless NET_FIRST finds a cached copy. Interceptors run on the
     * NGResponse, a successful result may be cached, and the network response is returned.
     */
    @Override
    public Response<T> execute() throws IOException {
        long nGtime = 0;
        if (StatisticsHelper.isEnable) {
            nGtime = SystemClock.elapsedRealtime();
        }
        // Cleared because statisticsItem outlives a single execution, and a hit flag left from a
        // previous page would be reported again.
        statisticsItem.isHitCache = false;
        Response<T> cacheResponse = null;
        if (cacheControl == CacheControl.ONLY_CACHE) {
            cacheResponse = getCache(getCacheKey());
            if (cacheResponse != null) {
                cacheResponse.setCache(true);
            }
        }
        if (cacheControl == CacheControl.CACHE_FIRST) {
            cacheResponse = getCache(getCacheKey());
            if (cacheResponse != null) {
                cacheResponse.setCache(true);
            }
        }
        // FORCE_CACHE reads through getForceCache, which returns disk entries regardless of their
        // expiry time.
        if (cacheControl == CacheControl.FORCE_CACHE) {
            cacheResponse = getForceCache(getCacheKey());
            if (cacheResponse != null) {
                cacheResponse.setCache(true);
            }
        }
        // ONLY_CACHE enters this branch even when nothing was found, so the caller receives null
        // instead of a network result.
        if (cacheResponse != null || cacheControl == CacheControl.ONLY_CACHE) {
            if (StatisticsHelper.isEnable) {
                statisticsItem.isHitCache = true;
                statisticsItem.cacheControl = cacheControl.name();
                long now = SystemClock.elapsedRealtime();
                if (statisticsItem.t3 != 0) {
                    statisticsItem.t3 = now - statisticsItem.t3;
                }
                if (nGtime != 0) {
                    statisticsItem.t2 = now - nGtime;
                }
                if (cacheResponse != null) {
                    statisticsItem.magaCode = cacheResponse.code();
                    statisticsItem.reqSize = 0;
                    statisticsItem.respSize = 0;
                    statisticsItem.msg = cacheResponse.message();
                    if (cacheResponse.body() != null) {
                        // The cached body is assumed to be an NGResponse here.
                        NGResponse nResp = (NGResponse)cacheResponse.body();
                        fillServerState(statisticsItem, nResp.state);
                    }
                }
                statisticsItem.isSuccess = true;
                if (cacheResponse != null) {
                    String eagleeyeTraceId = cacheResponse.headers().get("eagleeye-traceId");
                    statisticsItem.eagleeyeTraceId = eagleeyeTraceId;
                }
                StatisticsHelper.addStatisticsItem(statisticsItem);
            }
            return cacheResponse;
        } else {
            Call rawCall = null;
            Exception e = null;
            long t2Begin = 0;
            String traceId = "";
            // A continue moves the next pass to the following gateway, and a break ends the
            // attempts with either a response or an exception in e.
            for (int i = 0; i < serviceMethod.multiBaseUrls.size(); i++) {
                gateWaySwitchIndex = i;
                // each gateway gets its own request
                this.rawCall = null;
                try {
                    // Cleared on each pass so the same call object can be executed once per
                    // gateway.
                    executed = false;
                    synchronized (this) {
                        if (executed) {
                            throw new IllegalStateException("Already executed.");
                        }
                        executed = true;
                        // creationFailure survives between passes and executions, so after one
                        // creation error every later attempt rethrows it until pageBegin clears
                        // it.
                        if (creationFailure != null) {
                            if (creationFailure instanceof IOException) {
                                throw (IOException) creationFailure;
                            } else {
                                throw (RuntimeException) creationFailure;
                            }
                        }
                        rawCall = this.rawCall;
                        if (rawCall == null) {
                            try {
                                rawCall = createRawCall();
                                this.rawCall = rawCall;
                            } catch (IOException e2) {
                                MasoLogHelper.d("NGDecode", "exception createRawCall creationFailure2");
                                e2.printStackTrace();
                                creationFailure = e2;
                                statisticsFailed(nGtime, FAIL_CODE_OTHER_ERROR, e2.getMessage(), "");
                                throw e2;
                            } catch (RuntimeException e2) {
                                MasoLogHelper.d("NGDecode", "exception createRawCall creationFailure2");
                                e2.printStackTrace();
                                creationFailure = e2;
                                statisticsFailed(nGtime, FAIL_CODE_OTHER_ERROR, e2.getMessage(), "");
                                throw e2;
                            }
                        }
                    }

                    // A cancel requested before this point is passed on to the freshly created raw
                    // call before it is executed.
                    if (canceled) {
                        rawCall.cancel();
                    }
                    if (StatisticsHelper.isEnable) {
                        // t2Begin marks the start of the network phase used for t2. The trace
                        // header of the built request is kept for failure reporting.
                        t2Begin = SystemClock.elapsedRealtime();
                        if (rawCall.request() != null) {
                            traceId = rawCall.request().header("x-biu-traceid");
                        }
                    }
                } catch (Exception ex) {
                    // failures before the request is sent stop without switching gateway
                    e = ex;
                    break;
                }
                try {
                    // Clearing e drops an exception left by an earlier gateway once a later
                    // gateway produced a response.
                    cacheResponse = parseResponse(rawCall.execute());
                    e = null;
                    // A response without a converted body, such as a 204 or 205 parsed with null,
                    // sends the call on to the next gateway. On the last gateway that empty
                    // response is kept.
                    if (cacheResponse != null && cacheResponse.body() == null) {
                        if (!isLastGateWaySwitch()) {
                            continue;
                        }
                    }
                } catch (MasoIOException ce) {
                    // MasoIOException ends the attempts at once, without trying another gateway.
                    e = ce;
                } catch (Exception ex) {
                    // Any other exception switches gateway unless this is the last one. With two
                    // URLs, an exception at index 0 retries at index 1, and one at index 1 ends
                    // the attempts and is kept.
                    if (isLastGateWaySwitch()) {
                        e = ex;
                    } else {
                        MasoLogHelper.d("MasoWaLog", "切换网关");
                        continue;
                    }
                }
                break;
            }
            // A MasoIOException is rethrown here in every mode, so the NET_FIRST cache fallback
            // below never sees it.
            if (e instanceof MasoIOException) {
                statisticsFailed(t2Begin, FAIL_CODE_OTHER_ERROR, e.getMessage(), traceId);
                statisticsItem.magaCode = ((MasoIOException) e).getCode();
                throw (MasoIOException) e;
            }
            // Failure means an exception, no response, an HTTP code other than 200, or an
            // NGResponse body whose own code is not 200.
            if (e != null || cacheResponse == null || cacheResponse.code() != 200
                    || (isNGResponse(cacheResponse) && ((NGResponse)cacheResponse.body()).code != 200)) {
                // Only NET_FIRST may answer a failure from the cache. Other modes rethrow the
                // exception. When there is no exception (for example an HTTP 500 response), they
                // fall through and return that response.
                if (cacheControl != CacheControl.NET_FIRST) {
                    if (e instanceof IOException) {
                        throw (IOException) e;
                    } else if (e != null) {
                        throw (RuntimeException) e;
                    }
                }
                // getCache applies the disk expiry check, so an expired entry does not count as a
                // fallback.
                Response<T> netFirstResponse = getCache(getCacheKey());
                if (netFirstResponse != null) {
                    netFirstResponse.setCache(true);
                    if (StatisticsHelper.isEnable) {
                        statisticsItem.isHitCache = true;
                        statisticsItem.cacheControl = cacheControl.name();
                        long now = SystemClock.elapsedRealtime();
                        if (statisticsItem.t3 != 0) {
                            statisticsItem.t3 = now - statisticsItem.t3;
                        }
                        if (nGtime != 0) {
                            statisticsItem.t2 = now - nGtime;
                        }
                        statisticsItem.magaCode = netFirstResponse.code();
                        statisticsItem.reqSize = 0;
                        statisticsItem.respSize = 0;
                        statisticsItem.msg = netFirstResponse.message();
                        if (netFirstResponse.body() != null && netFirstResponse.body() instanceof NGResponse) {
                            NGResponse nResp = (NGResponse)netFirstResponse.body();
                            fillServerState(statisticsItem, nResp.state);
                        }
                        statisticsItem.isSuccess = true;
                        String eagleeyeTraceId = netFirstResponse.headers().get("eagleeye-traceId");
                        statisticsItem.eagleeyeTraceId = eagleeyeTraceId;
                        StatisticsHelper.addStatisticsItem(statisticsItem);

                    } else {
                        if (e != null) {
                            if (e instanceof ConnectException) {
                                statisticsFailed(t2Begin, FAIL_CODE_NETWORK_ERROR, e.getMessage(), traceId);
                            } else if (e instanceof SocketTimeoutException) {
                                statisticsFailed(t2Begin, FAIL_CODE_TIME_OUT, e.getMessage(), traceId);
                            } else {
                                statisticsFailed(t2Begin, FAIL_CODE_OTHER_ERROR, e.getMessage(), traceId);
                            }
                        }
                    }
                    // The cached copy replaces the failed network result, and nothing below runs
                    // for it.
                    return netFirstResponse;
                }
                // No usable cache: the exception is rethrown. Without one, processing continues
                // with the unsuccessful response.
                if (e instanceof IOException) {
                    throw (IOException) e;
                } else if (e != null) {
                    throw (RuntimeException) e;
                }
            }

            List<Interceptor> interceptors = ((NGServiceMethod)serviceMethod).interceptors;
            NGResponse response = null;
            if (cacheResponse != null) {
                if (cacheResponse.body() != null && cacheResponse.body() instanceof NGResponse) {
                    response = (NGResponse) cacheResponse.body();
                } else if (cacheResponse.raw() != null) {
                    response = new NGResponse();
                    response.state = new NGState();
                    response.code = cacheResponse.raw().code();
                    response.message = cacheResponse.raw().message();
                }

                //限流结果特殊处理
                if (cacheResponse.code() == 429) {
                    // Both the HTTP code and the state code are rewritten, for example HTTP 429
                    // gives response.code 429 and state.code 1000429.
                    response.code = cacheResponse.code();
                    response.state.code = 1000429;
                } else if (cacheResponse.code() == 430) {
                    response.code = cacheResponse.code();
                    response.state.code = 1000430;
                }
            }

            // Interceptors run only when args[0] exists, and it is cast to NGRequest.
            if (interceptors != null && args.length > 0 && response != null) {
                int size = interceptors.size();
                // For state code 451 the gateway of the URL that answered is stored on the
                // response. The index is clamped to the last valid entry before the lookup.
                if (response.state != null && response.state.code == 451) {
                    if (gateWaySwitchIndex >= ((NGServiceMethod)serviceMethod).multiBaseUrls.size()) {
                        gateWaySwitchIndex = ((NGServiceMethod)serviceMethod).multiBaseUrls.size() - 1;
                    }
                    response.gateWay = ((HttpUrl) ((NGServiceMethod)serviceMethod).multiBaseUrls.get(gateWaySwitchIndex)).getGateway();
                    MasoLogHelper.d("MasoWaLog", "response code: " + 451 + " on gateway " + response.gateWay);
                }
                // A success on the third gateway leaves the index at 2, so the response is flagged
                // as from a backup gateway and retryCount becomes 2.
                if (gateWaySwitchIndex > 0) {
                    response.isBackupGateWay = true;
                    statisticsItem.retryCount = gateWaySwitchIndex;
                }
                // Every interceptor receives the same NGResponse in list order, so changes made by
                // one are seen by the next and by the cache write below.
                for (int j = 0; j < size; j++) {
                    interceptors.get(j).handleResult((NGRequest) args[0], response);
                }
            }

            // Nothing is cached when the state is missing or 451. A write also needs response code
            // 200 and a mode other than FORCE_NET_NO_CACHE, and with cacheTime 0 only FORCE_CACHE
            // and NET_FIRST still write.
            if (response != null && response.state != null && response.state.code != 451) {
                if (response.code == 200 && cacheControl != CacheControl.FORCE_NET_NO_CACHE &&
                        (cacheTime != 0 || cacheControl == CacheControl.FORCE_CACHE || cacheControl == CacheControl.NET_FIRST)) {
                    String cacheKey = getCacheKey();
                    setCache(cacheKey, cacheResponse, cacheTime);
                }
            }
            if (StatisticsHelper.isEnable) {
                long now = SystemClock.elapsedRealtime();
                if (statisticsItem.t3 != 0) {
                    statisticsItem.t3 = now - statisticsItem.t3;
                }
                if (t2Begin != 0) {
                    statisticsItem.t2 = now - t2Begin;
                }
                if (response != null) {
                    statisticsItem.magaCode = response.code;
                    // parseResponse replaced the raw body with a NoContentResponseBody that keeps
                    // the original content length, which is what respSize reports.
                    if (cacheResponse.raw() != null && cacheResponse.raw().body() != null) {
                        statisticsItem.respSize = cacheResponse.raw().body().contentLength();
                    }
                    fillServerState(statisticsItem, response.state);
                }
                statisticsItem.isSuccess = true;
                statisticsItem.traceId = traceId;
                String eagleeyeTraceId = cacheResponse.headers().get("eagleeye-traceId");
                statisticsItem.eagleeyeTraceId = eagleeyeTraceId;
                StatisticsHelper.addStatisticsItem(statisticsItem);
            }
            // The network response is returned even when it is not a 200, provided no exception
            // was raised.
            return cacheResponse;
        }
    }

    /**
     * The copy shares the service method, args and bizType but gets a new sequence number and
     * statistics item. Its cache mode, cache time and page info start again from their defaults.
     */
    @Override
    public MagaHttpCall<T> clone() {
        return new NGMagaHttpCall<>(serviceMethod, args, bizType);
    }

    /**
     * Turns a raw HTTP response into a typed Response. Non-2xx responses become errors with a
     * fully buffered body, 204 and 205 succeed with a null body, and everything else is converted
     * by serviceMethod.toResponse.
     */
    @Override
    public Response<T> parseResponse(com.r2.diablo.arch.component.maso.core.http.Response rawResponse) throws IOException {
        ResponseBody rawBody = rawResponse.body();

        // Remove the body's source (the only stateful object) so we can pass the response along.
        rawResponse = rawResponse.newBuilder()
                .body(new NoContentResponseBody(rawBody.contentType(), rawBody.contentLength()))
                .build();

        // Only 200 through 299 pass, so for example a 304 becomes an error response.
        int code = rawResponse.code();
        if (code < 200 || code >= 300) {
            try {
                // Buffer the entire body to avoid future I/O.
                ResponseBody bufferedBody = Utils.buffer(rawBody);
                return Response.error(bufferedBody, rawResponse);
            } finally {
                // The original body is closed once its bytes are buffered, whether or not
                // buffering succeeded.
                rawBody.close();
            }
        }

        if (code == 204 || code == 205) {
            return Response.success(null, rawResponse);
        }

        // The wrapper records any IOException thrown while reading. throwIfCaught rethrows that
        // exception instead of the RuntimeException the converter turned it into.
        ExceptionCatchingRequestBody catchingBody = new ExceptionCatchingRequestBody(rawBody);
        try {
            T body = serviceMethod.toResponse(catchingBody);
            return Response.success(body, rawResponse);
        } catch (RuntimeException e) {
            // If the underlying source threw an exception, propagate that rather than indicating it was
            // a runtime exception.
            catchingBody.throwIfCaught();
            throw e;
        }
    }

    /**
     * Runs on the request executor. It tries the cache for CACHE_FIRST, FORCE_CACHE and
     * ONLY_CACHE. A hit that has a body is delivered through onResponse. Otherwise the network
     * path starts at gateway 0, which includes an ONLY_CACHE miss, unlike execute.
     */
    public void asynExecute(final NGCallback<T> callback, final boolean isCallbackOnUI, final IPageInfo pageInfo) {

        MagaSDKThreadPoolExecutorFactory.submitRequestTask(new Runnable() {
            @Override
            public void run() {
                long t1Begin = 0;
                if (StatisticsHelper.isEnable) {
                    t1Begin = SystemClock.elapsedRealtime();
                }
                statisticsItem.isHitCache = false;
                Response<T> cacheResponse = null;
                if (cacheControl == CacheControl.ONLY_CACHE) {
                    String cacheKey = getCacheKey();
                    cacheResponse = getCache(cacheKey);
                    MasoLogHelper.d("MasoWaLog", "ONLY_CACHE");
                    if (cacheResponse != null) {
                        cacheResponse.setCache(true);
                    }
                }

                if (cacheControl == CacheControl.CACHE_FIRST) {
                    String cacheKey = getCacheKey();
                    cacheResponse = getCache(cacheKey);
                    if (cacheResponse != null) {
                        cacheResponse.setCache(true);
                    }
                }

                if (cacheControl == CacheControl.FORCE_CACHE) {
                    String cacheKey = getCacheKey();
                    cacheResponse = getForceCache(cacheKey);
                    if (cacheResponse != null) {
                        cacheResponse.setCache(true);
                    }
                }
                // A cached response without a body counts as a miss here, and the body is cast to
                // NGResponse.
                if (cacheResponse != null && cacheResponse.body() != null) {
                    final T body = cacheResponse.body();
                    NGResponse response = (NGResponse) body;
                    if (StatisticsHelper.isEnable) {
                        statisticsItem.isHitCache = true;
                        statisticsItem.cacheControl = cacheControl.name();
                        long now = SystemClock.elapsedRealtime();
                        if (statisticsItem.t3 != 0) {
                            statisticsItem.t3 = now - statisticsItem.t3;
                        }
                        if (t1Begin != 0) {
                            statisticsItem.t2 = now - t1Begin;
                        }
                        statisticsItem.magaCode = response.code;
                        statisticsItem.reqSize = 0;
                        statisticsItem.respSize = 0;
                        statisticsItem.msg = response.message;
                        fillServerState(statisticsItem, response.state);
                        statisticsItem.isSuccess = true;
                        String eagleeyeTraceId = cacheResponse.headers().get("eagleeye-traceId");
                        statisticsItem.eagleeyeTraceId = eagleeyeTraceId;
                        StatisticsHelper.addStatisticsItem(statisticsItem);
                    }
                    // Marks the delivered body as cached. The page info is updated from the cached
                    // response before the callback is scheduled.
                    response.isCached = true;
                    if (pageInfo != null) {
                        pageInfo.update(cacheResponse);
                    }
                    // isCallbackOnUI chooses between the main-thread handler and the keyed
                    // callback executor. The same choice is repeated for every callback in this
                    // class.
                    if (isCallbackOnUI) {
                        MasoXNGService.INSTANCE.mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(NGMagaHttpCall.this, body);
                            }
                        });
                    } else {
                        submitCallbackTask(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(NGMagaHttpCall.this, body);
                            }
                        });
                    }
                    return;
                }
                executed = false;
                // The network path always begins with the first gateway.
                asynExecute(callback, isCallbackOnUI, pageInfo, 0);
            }
        });
    }

    /**
     * Makes one network attempt against gateway gateWayIdx. Its enqueue callbacks call this method
     * again with gateWayIdx + 1 to move to the next gateway, so each retry is a fresh pass through
     * this method.
     */
    private void asynExecute(final NGCallback<T> callback, final boolean isCallbackOnUI, final IPageInfo pageInfo, int gateWayIdx) {
        // Measured whether or not statistics are enabled, and used as the start time for creation
        // failures and cache fallbacks.
        long t1Begin = SystemClock.elapsedRealtime();
        if (callback == null) {
            throw new NullPointerException("callback == null");
        }
        Call call;
        Throwable failure;
        // Under the lock the index is set and rawCall is cleared, so createRawCall always builds
        // for the new gateway. A stored creationFailure skips creation and fails this attempt at
        // once.
        synchronized (this) {
            executed = false;
            gateWaySwitchIndex = gateWayIdx;
            rawCall = null;
            executed = true;
            call = rawCall;
            failure = creationFailure;
            if (call == null && failure == null) {
                try {
                    MasoLogHelper.d("NGCode", "asynExecute");
                    call = rawCall = createRawCall();
                } catch (Throwable t) {
                    failure = creationFailure = t;
                    MasoLogHelper.d("NGDecode", "exception createRawCall creationFailure4");
                    t.printStackTrace();
                    statisticsFailed(t1Begin, FAIL_CODE_OTHER_ERROR, t.getMessage(), "");
                }
            }
        }

        // A creation failure tries the NET_FIRST cache first. Failing that, it reports state code
        // 6000000 with the exception message.
        if (failure != null) {
            if (tryToUseCache(callback, isCallbackOnUI, pageInfo, t1Begin)) {
                return;
            }

            final NGState ngState = new NGState();
            ngState.code = 6000000;
            ngState.msg = failure.getMessage();
            if (isCallbackOnUI) {
                MasoXNGService.INSTANCE.mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(NGMagaHttpCall.this, ngState);
                    }
                });
            } else {
                submitCallbackTask(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(NGMagaHttpCall.this, ngState);
                    }
                });
            }
            return;
        }

        // A cancel requested earlier is passed on to the new call before it is enqueued.
        if (canceled) {
            call.cancel();
        }
        long t2Begin = 0;
        if (StatisticsHelper.isEnable) {
            t2Begin = SystemClock.elapsedRealtime();
        }
        // Copied to a final local so the anonymous callback below can read the network start time.
        final long finalT2Begin = t2Begin;
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, com.r2.diablo.arch.component.maso.core.http.Response rawResponse) throws
                    IOException {
                Response<T> response = null;
                Throwable failure;
                try {
                    response = parseResponse(rawResponse);
                    // A null body on any gateway but the last starts the next attempt, for example
                    // index 0 of three URLs moves to index 1. Nothing else is reported for this
                    // attempt.
                    if (response != null && response.body() == null && !isLastGateWaySwitch()) {
                        int index = gateWayIdx + 1;
                        MasoLogHelper.d("MasoWaLog", "Body为空,切换网关,重试");
                        asynExecute(callback, isCallbackOnUI, pageInfo, index);
                        return;
                    }
                    failure = null;
                } catch (Throwable t) {
                    failure = t;
                }
                // Same failure test as execute. tryToUseCache acts only under NET_FIRST, so other
                // modes carry on to the outcome below.
                if ((failure != null) || response == null || response.body() == null || response.code() != 200
                        || (isNGResponse(response) && ((NGResponse) response.body()).code != 200)) {
                    if (tryToUseCache(callback, isCallbackOnUI, pageInfo, t1Begin)) {
                        return;
                    }
                }
                // Only a parse exception becomes callFailure. An unsuccessful but parsed response
                // goes to callSuccess, which turns bad codes into onFailure.
                if (failure != null) {
                    callFailure(call, response, failure);
                } else {
                    callSuccess(call, response);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                //网关无法连接,切换网关或无缓存处理
                try {
                    // MasoIOException fails at once and ConnectException moves to the next
                    // gateway. Other IOExceptions, such as timeouts, never switch gateway.
                    if (e instanceof MasoIOException) {
                        callFailure(call, null, e);
                    } else if ((e instanceof ConnectException) && !isLastGateWaySwitch()) {
                        int index = gateWayIdx + 1;
                        MasoLogHelper.d("MasoWaLog", "网关无法连接,切换网关,重试");
                        asynExecute(callback, isCallbackOnUI, pageInfo, index);
                        return;
                    } else {
                        // The cached copy goes through callSuccess. Because it is flagged as
                        // cached it is not written back, and the page info is still updated.
                        if (cacheControl == CacheControl.NET_FIRST) {
                            String cacheKey = getCacheKey();
                            Response<T> cacheResponse = getCache(cacheKey);
                            if (cacheResponse != null) {
                                statisticsItem.isHitCache = true;
                                statisticsItem.cacheControl = cacheControl.name();
                                cacheResponse.setCache(true);
                                callSuccess(call, cacheResponse);
                                return;
                            }
                        }
                        callFailure(call, null, e);
                    }
                } catch (Throwable t) {
                    // Any error while handling the failure is only logged, so the caller may
                    // receive no callback in that case.
                    Log.e("MagaManager", Log.getStackTraceString(t));
                }
            }

            // Maps the error to an NGState: a MasoIOException keeps its code, HTTP 429 and 430
            // become 1000429 and 1000430 with the HTTP message, and anything else becomes 6000000
            // with the exception message.
            private void callFailure(Call call, @Nullable Response<T> response, Throwable e) {
                try {
                    final NGState ngState = new NGState();
                    if (e instanceof MasoIOException) {
                        int code = ((MasoIOException) e).getCode();
                        statisticsItem.magaCode = code;
                        ngState.code = code;
                    } else if (response != null && response.code() == 429) {
                        ngState.code = 1000429;
                        ngState.msg = response.message();
                    } else if (response != null && response.code() == 430) {
                        ngState.code = 1000430;
                        ngState.msg = response.message();
                    } else {
                        ngState.code = 6000000;
                        ngState.msg = e.getMessage();
                    }

                    if (StatisticsHelper.isEnable) {
                        if (gateWaySwitchIndex != DEFAULT_GATEWAY) {
                            statisticsItem.retryCount = gateWaySwitchIndex;
                        }
                        long now = SystemClock.elapsedRealtime();
                        if (statisticsItem.t3 != 0) {
                            statisticsItem.t3 = now - statisticsItem.t3;
                        }
                        if (finalT2Begin != 0) {
                            statisticsItem.t2 = now - finalT2Begin;
                        }
                        // SocketTimeoutException is a subclass of InterruptedIOException and
                        // ConnectException a subclass of SocketException, so for example a refused
                        // connection is reported as FAIL_CODE_NETWORK_ERROR.
                        if (e instanceof SocketTimeoutException || e instanceof InterruptedIOException) {
                            statisticsItem.clientCode = FAIL_CODE_TIME_OUT;
                        } else if (e instanceof ConnectException || e instanceof SocketException) {
                            statisticsItem.clientCode = FAIL_CODE_NETWORK_ERROR;
                        } else {
                            statisticsItem.clientCode = FAIL_CODE_OTHER_ERROR;
                        }
                        statisticsItem.msg = ngState.msg;
                        if (call != null) {
                            statisticsItem.traceId = call.request().header("x-biu-traceid");
                        }
                        StatisticsHelper.addStatisticsItem(statisticsItem);
                    }

                    if (isCallbackOnUI) {
                        MasoXNGService.INSTANCE.mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(NGMagaHttpCall.this, ngState);
                            }
                        });
                    } else {
                        submitCallbackTask(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(NGMagaHttpCall.this, ngState);
                            }
                        });
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // Runs the interceptors, records statistics and updates the page info. It then sends
            // onFailure for a missing body or an unsuccessful body code, and onResponse otherwise,
            // caching the body only for unpaged, non-cached 200 results.
            private void callSuccess(Call call, Response<T> response) {
                try {
                    List<Interceptor> interceptors = ((NGServiceMethod) serviceMethod).interceptors;
                    NGResponse nResp = null;
                    // Assumes any non-null body is an NGResponse.
                    if (response != null && response.body() != null) {
                        nResp = (NGResponse) response.body();
                    }
                    if (interceptors != null && args.length > 0 && nResp != null) {
                        int size = interceptors.size();
                        if (nResp.state != null && nResp.state.code == 451) {
                            if (gateWaySwitchIndex >= ((NGServiceMethod)serviceMethod).multiBaseUrls.size()) {
                                gateWaySwitchIndex = ((NGServiceMethod)serviceMethod).multiBaseUrls.size() - 1;
                            }
                            nResp.gateWay = ((HttpUrl) ((NGServiceMethod)serviceMethod).multiBaseUrls.get(gateWaySwitchIndex)).getGateway();
                            MasoLogHelper.d("MasoWaLog", "response code: " + 451 + " on gateway " + nResp.gateWay);
                        }
                        if (gateWaySwitchIndex != DEFAULT_GATEWAY) {
                            nResp.isBackupGateWay = true;
                        }
                        for (int i = 0; i < size; i++) {
                            interceptors.get(i).handleResult((NGRequest) args[0], nResp);
                        }
                    }
                    if (StatisticsHelper.isEnable) {
                        // Always records the index here, so a first-gateway success reports
                        // retryCount 0.
                        statisticsItem.retryCount = gateWaySwitchIndex;
                        long now = SystemClock.elapsedRealtime();
                        if (statisticsItem.t3 != 0) {
                            statisticsItem.t3 = now - statisticsItem.t3;
                        }
                        if (finalT2Begin != 0) {
                            statisticsItem.t2 = now - finalT2Begin;
                        }
                        if (nResp != null && response != null) {
                            statisticsItem.magaCode = nResp.code;
                            if (response.raw() != null &&
                                    response.raw().body() != null) {
                                long length = response.raw().body().contentLength();
                                statisticsItem.respSize = length;
                            }
                            statisticsItem.msg = nResp.message;
                            fillServerState(statisticsItem, nResp.state);
                        }
                        statisticsItem.isSuccess = true;
                        if (call != null) {
                            statisticsItem.traceId = call.request().header("x-biu-traceid");
                        }
                        // Reads headers from response unconditionally, so this line assumes a
                        // non-null response.
                        statisticsItem.eagleeyeTraceId = response.headers().get("eagleeye-traceId");
                        StatisticsHelper.addStatisticsItem(statisticsItem);
                    }

                    // The page info sees the response before the success checks below, including
                    // responses that end in onFailure.
                    if (pageInfo != null) {
                        pageInfo.update(response);
                    }
                    // A missing response or body is reported as 6000001 "body is null", unless the
                    // HTTP code is 429 or 430, which keep their mapped codes and HTTP message.
                    if (response == null || response.body() == null) {
                        final NGState ngState = new NGState();
                        if (response != null && response.code() == 429) {
                            ngState.code = 1000429;
                            ngState.msg = response.message();
                        } else if (response != null && response.code() == 430) {
                            ngState.code = 1000430;
                            ngState.msg = response.message();
                        } else {
                            ngState.code = 6000001;
                            ngState.msg = "body is null";
                        }
                        if (isCallbackOnUI) {
                            MasoXNGService.INSTANCE.mainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(NGMagaHttpCall.this, ngState);
                                }
                            });
                        } else {
                            submitCallbackTask(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(NGMagaHttpCall.this, ngState);
                                }
                            });
                        }
                        return;
                    }
                    final T body;
                    body = response.body();
                    // Both 2000000 and 200 count as success in the body code. Any other value is
                    // reported as onFailure, with the body code unless HTTP 429 or 430 overrides
                    // it.
                    if (((NGResponse) body).code != 2000000 && ((NGResponse) body).code != 200) {
                        final NGState ngState = new NGState();
                        if (response.code() == 429) {
                            ngState.code = 1000429;
                        } else if (response.code() == 430) {
                            ngState.code = 1000430;
                        } else {
                            ngState.code = ((NGResponse) body).code;
                        }
                        ngState.msg = ((NGResponse) body).message;
                        if (isCallbackOnUI) {
                            MasoXNGService.INSTANCE.mainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(NGMagaHttpCall.this, ngState);
                                }
                            });
                        } else {
                            submitCallbackTask(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(NGMagaHttpCall.this, ngState);
                                }
                            });
                        }
                        return;
                    }
                    // Paged calls are never cached on this path. Unpaged ones are cached only when
                    // the state exists and is not 451, the response is not already cached, and the
                    // same mode and cacheTime rules as in execute hold.
                    if (pageInfo == null) {
                        if (((NGResponse) body).state != null && ((NGResponse) body).state.code != 451) {
                            if (!response.isCached() &&
                                    cacheControl != CacheControl.FORCE_NET_NO_CACHE
                                    && (cacheTime != 0 || cacheControl == CacheControl.FORCE_CACHE
                                    || cacheControl == CacheControl.NET_FIRST)) {
                                String cacheKey = getCacheKey();
                                // Only a body code of exactly 200 is written, so a body with code
                                // 2000000 is delivered but not cached.
                                if (nResp.code == 200) {
                                    setCache(cacheKey, response, cacheTime);
                                }
                            }
                        }
                    }

                    if (isCallbackOnUI) {
                        MasoXNGService.INSTANCE.mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(NGMagaHttpCall.this, body);
                            }
                        });
                    } else {
                        submitCallbackTask(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(NGMagaHttpCall.this, body);
                            }
                        });
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * The fallback used when the network fails. It reads the cache only in NET_FIRST mode and
     * returns true when a cached body was delivered through onResponse, in which case the caller
     * must stop. Any other result means nothing was delivered.
     */
    private boolean tryToUseCache(final NGCallback<T> callback, final boolean isCallbackOnUI, final IPageInfo pageInfo, long t1Begin) {
        Response<T> cacheResponse = null;
        if (cacheControl == CacheControl.NET_FIRST) {
            String cacheKey = getCacheKey();
            cacheResponse = getCache(cacheKey);
            if (cacheResponse != null) {
                // The hit flags are set even with statistics disabled, and they are set again
                // below when statistics are enabled.
                statisticsItem.isHitCache = true;
                statisticsItem.cacheControl = cacheControl.name();
                cacheResponse.setCache(true);
            }
        }
        if (cacheResponse != null && cacheResponse.body() != null) {
            final T body = cacheResponse.body();
            final NGResponse response = (NGResponse) body;
            if (StatisticsHelper.isEnable) {
                statisticsItem.isHitCache = true;
                statisticsItem.cacheControl = cacheControl.name();
                long now = SystemClock.elapsedRealtime();
                if (statisticsItem.t3 != 0) {
                    statisticsItem.t3 = now - statisticsItem.t3;
                }
                if (t1Begin != 0) {
                    statisticsItem.t2 = now - t1Begin;
                }
                statisticsItem.magaCode = response.code;
                statisticsItem.reqSize = 0;
                statisticsItem.respSize = 0;
                statisticsItem.msg = response.message;
                fillServerState(statisticsItem, response.state);
                statisticsItem.isSuccess = true;
                String eagleeyeTraceId = cacheResponse.headers().get("eagleeye-traceId");
                statisticsItem.eagleeyeTraceId = eagleeyeTraceId;
                StatisticsHelper.addStatisticsItem(statisticsItem);
            }
            // The cached body is marked before the page info and callback see it, which also stops
            // callSuccess-style code from caching it again.
            response.isCached = true;
            if (pageInfo != null) {
                pageInfo.update(cacheResponse);
            }
            if (isCallbackOnUI) {
                MasoXNGService.INSTANCE.mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(NGMagaHttpCall.this, body);
                    }
                });
            } else {
                submitCallbackTask(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(NGMagaHttpCall.this, body);
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * 从数据缓存池获取缓存
     */
    private Response<T> getCache(String cacheKey) {
        //获取普通缓存
        CacheEntry cacheEntry = ((NGServiceMethod) serviceMethod).cacheManager.getDataCache(cacheKey, 1);
        // A missing entry or an empty stored value is a miss.
        if (cacheEntry == null ||
                TextUtils.isEmpty(cacheEntry.value)) {
            return null;
        }
        // Memory entries (type 0) are returned without checking expiry. Disk entries (type 1) are
        // rejected once expireTime, in seconds, is below the current epoch seconds, for example
        // expireTime 1000 against a current time of 1001 is a miss.
        if (cacheEntry.type == 0) {
            MasoLogHelper.d("MagaManager", "Hit Memory Cache");
            try {
                Type responseType = serviceMethod.callAdapter.responseType();
                // The stored JSON is deserialized into the call adapter's response type. A parse
                // error is logged and treated as a miss.
                T response = (T) JSON.parseObject(cacheEntry.value, responseType);
                return Response.successCache(response);
            } catch (Exception e) {
                Log.w("MagaManager", e);
            }
        } else if (cacheEntry.type == 1) {
            Log.w("MagaManager", "Hit Disk Cache");
            if (cacheEntry.expireTime < System.currentTimeMillis()/1000)
                return null;
            Type responseType = null;
            try {
                responseType = serviceMethod.callAdapter.responseType();
                T response = (T) JSON.parseObject(cacheEntry.value, responseType);
                return Response.successCache(response);
            } catch (Exception e) {
                Log.w("MagaManager", e);
            }
        }
        // Entries of any other type are ignored.
        return null;
    }

    /***
     * 从缓存池获取强制缓存(有效期和cacheTime以cacheEntry为标准)
     */
    private Response<T> getForceCache(String cacheKey) {
        // Unlike getCache, a disk entry is returned here regardless of its expireTime.
        CacheEntry cacheEntry = ((NGServiceMethod) serviceMethod).cacheManager.getDataForceCache(cacheKey, 1);
        if (cacheEntry == null ||
                TextUtils.isEmpty(cacheEntry.value)) {
            return null;
        }
        if (cacheEntry.type == 0) {
            MasoLogHelper.d("MagaManager", "Hit Memory Cache");
            try {
                Type responseType = serviceMethod.callAdapter.responseType();
                T response = (T) JSON.parseObject(cacheEntry.value, responseType);
                return Response.successCache(response);
            } catch (Exception e) {
                Log.w("MagaManager", e);
            }
        } else if (cacheEntry.type == 1) {
            Log.w("MagaManager", "Hit Disk Cache");
            try {
                Type responseType = serviceMethod.callAdapter.responseType();
                T response = (T) JSON.parseObject(cacheEntry.value, responseType);
                return Response.successCache(response);
            } catch (Exception e) {
                Log.w("MagaManager", e);
            }
        }
        return null;
    }

    /**
     * 添加缓存到缓存池
     */
    private void setCache(String cacheKey, Response<T> response, int time) {
        //设置缓存
        ((NGServiceMethod) serviceMethod).cacheManager.setCache(cacheKey, JSON.toJSONString(response.body()), time, 1, true);
    }

    //JSON对象先合并再进行MD5，使用时注意被应用方式
    private String getCacheKey() {
        // Concatenates the toString of every argument, prefixes the relative URL and hashes the
        // result. For example relativeUrl "a/b" with args "x" and "y" hashes "a/bxy". It assumes
        // no argument is null.
        Object[] array = args;
        String result = "";
        int length = array.length;
        for (int i = 0; i < length; i++) {
            result += array[i].toString();
        }
        return Util.md5Hex(serviceMethod.relativeUrl + result);
    }

    /**
     * Must be called before execute or asynExecute. clone does not carry the mode over.
     */
    public void cacheControl(CacheControl cacheControl) {
        this.cacheControl = cacheControl;
    }

    /**
     * 设置缓存时间
     */
    public void cacheTime(int cacheTime) {
        // Any value set here is overwritten with 600 by pageBegin, so paging methods ignore it.
        this.cacheTime = cacheTime;
    }

    /**
     * execute and asynExecute read the mode directly. ONLY_CACHE returns null on a miss in execute
     * but falls through to the network in asynExecute, and only NET_FIRST answers network failures
     * from the cache.
     */
    public enum CacheControl {
        /**
         * 强制从网络获取
         */
        FORCE_NET,
        /**
         * 查找缓存优先
         */
        CACHE_FIRST,
        /**
         * 强制从缓存中取
         */
        FORCE_CACHE,
        /**
         * 仅从缓存中取
         */
        ONLY_CACHE,
        /**
         * 强制从网络获取并不缓存数据
         */
        FORCE_NET_NO_CACHE,
        /**
         * 优先从网络获取，仅失败后取本地最后一次缓存
         */
        NET_FIRST
    }


    /**
     * Clears the cancel flag, raw call, stored creation failure and executed flag so the same
     * object can run once per page. It then creates the page info that fits the service method's
     * page type.
     */
    private void pageBegin() {
        canceled = false;
        rawCall = null;
        creationFailure = null;
        executed = false;
        if (StatisticsHelper.isEnable) {
            // t3 becomes the time elapsed since t1, and the reporting paths later subtract it from
            // their own current time.
            statisticsItem.t3 = SystemClock.elapsedRealtime() - statisticsItem.t1;
        }
        // Replaces any cacheTime chosen earlier by the caller.
        cacheTime(600);//10分钟
        String pType = ((NGServiceMethod) serviceMethod).pageType;
        if (TextUtils.isEmpty(pType)) {
            return;
        }
        // "index" and "cursor" build their page info once from the NGRequest in args[0]. With no
        // args, "none" or any other type, pageInfo is left as it is.
        if (pType.equals("index")) {
            if (pageInfo == null) {
                if (args.length < 1) {
                    return;
                }
                pageInfo = new IndexPageInfo();
                pageInfo.init((NGRequest) args[0]);
            }
        } else if (pType.equals("cursor")) {
            if (pageInfo == null) {
                if (args.length < 1) {
                    return;
                }
                pageInfo = new CursorPageInfo();
                pageInfo.init((NGRequest) args[0]);
            }
        } else if (pType.equals("none")) {
        }
    }

    /**
     * 获取当前页
     */
    public Response<T> currentPage() throws IOException {
        // Re-runs the unchanged request and lets the page info read the result.
        pageBegin();
        Response<T> result = execute();
        if (pageInfo != null) {
            pageInfo.update(result);
        }
        return result;
    }

    /**
     * pageInfo.refresh receives the NGRequest in args[0] before execute, so any change it makes
     * appears in the request that createRawCall builds. Without page info the call just repeats.
     */
    public Response<T> refresh() throws IOException {
        pageBegin();
        if (pageInfo != null) {
            pageInfo.refresh((NGRequest) args[0]);
        }
        Response<T> result = execute();
        if (pageInfo != null) {
            pageInfo.update(result);
        }
        return result;
    }

    /**
     * 获取上一页
     */
    public Response<T> prePage() throws IOException {
        // The page info adjusts args[0] before execution and reads the result afterwards, in the
        // same order as nextPage.
        pageBegin();
        if (pageInfo != null) {
            pageInfo.prePage((NGRequest) args[0]);
        }
        Response<T> result = execute();
        if (pageInfo != null) {
            pageInfo.update(result);
        }
        return result;
    }

    /**
     * 获取下一页
     * 注意：请确保hasNext方法返回true时再调用该方法
     */
    public Response<T> nextPage() throws IOException {
        // Without page info this simply repeats the current request.
        pageBegin();
        if (pageInfo != null) {
            pageInfo.nextPage((NGRequest) args[0]);
        }
        Response<T> result = execute();
        if (pageInfo != null) {
            pageInfo.update(result);
        }
        return result;
    }

    /**
     * Always false for unpaged calls or before the first paging method has created the page info.
     */
    public boolean hasNext() {
        if (pageInfo == null) {
            return false;
        }
        return pageInfo.hasNext();
    }

    /**
     * Passing pageInfo lets both the cache path and callSuccess update it when the result arrives.
     */
    public void asynCurrentPage(NGCallback<T> callback, boolean isCallbackOnUI) {
        pageBegin();
        asynExecute(callback, isCallbackOnUI, pageInfo);
    }

    /**
     * pageInfo.refresh adjusts the request on the calling thread before the request task is
     * submitted.
     */
    public void asynRefresh(NGCallback<T> callback, boolean isCallbackOnUI) {
        pageBegin();
        if (pageInfo != null) {
            pageInfo.refresh((NGRequest) args[0]);
        }
        asynExecute(callback, isCallbackOnUI, pageInfo);
    }

    /**
     * The request is advanced before submission, so a second call before the first completes
     * advances it again.
     */
    public void asynNextPage(NGCallback<T> callback, boolean isCallbackOnUI){

        pageBegin();
        if (pageInfo != null) {
            pageInfo.nextPage((NGRequest) args[0]);
        }
        asynExecute(callback, isCallbackOnUI, pageInfo);
    }

    /**
     * The page info moves the request back before the asynchronous attempt starts with gateway 0.
     */
    public void asynPrePage(NGCallback<T> callback, boolean isCallbackOnUI){
        pageBegin();
        if (pageInfo != null) {
            pageInfo.prePage((NGRequest) args[0]);
        }
        asynExecute(callback, isCallbackOnUI, pageInfo);
    }


    /**
     * Only stores the value; no method in this class reads it back.
     */
    public void setGateWay(String gateWay) {
        this.gateWay = gateWay;
    }

    /**
     * True only for a non-null response whose body is an NGResponse, which guards the body-code
     * casts in the failure tests.
     */
    private boolean isNGResponse(Response<T> resp) {
        return resp != null && resp.body() != null && (resp.body() instanceof NGResponse);
    }

}
