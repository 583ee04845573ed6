/*
 * Turns one annotated service method into a reusable request template, then uses that template to
 * fill in an MtopRequest for each call. Builder first copies any externally supplied
 * MtopRequestAnnotations into a new factory. It then applies the method's own annotations, which
 * override matching settings, and requires a non-empty api name. It also assigns one
 * ParameterHandler to each parameter and accepts a bare trailing Continuation for Kotlin suspend
 * functions. At call time create(args) hands the factory itself to each handler before reading its
 * data. Values the handlers set therefore stay on this shared instance, and buildRequestConf,
 * which builds its key from that data, should run after create.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop;

import android.text.TextUtils;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.MtopRetrofit;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.ParameterHandler;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.Utils;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.CacheType;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.RequestConf;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.CacheStrategy;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.ConnectTimeout;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.Domain;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.HttpQueryParameter;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.JsonType;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.MtopGet;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.MtopHead;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.MtopPatch;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.MtopPost;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.NetInfo;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.NoCache;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.Protocol;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.ReqSource;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.RetryTime;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.SocketTimeout;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.TTID;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.UseCache;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.UseWua;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.WithHeaders;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.method.ApiVersion;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.method.NeedEcode;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.method.NeedLogin;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.method.NeedSession;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.param.Body;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.param.Data;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.param.Headers;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.param.Querys;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.param.RequestDo;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.body.RequestBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import kotlin.coroutines.Continuation;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.ProtocolEnum;

/**
 * 解析注解
 */
public class MtopRequestFactory {
    /**
     * Stays null unless set from the merged config or a setter; while null, buildRequestConf
     * derives a key from api name, version and data.
     */
    private String cacheKey;
    /**
     * Copied unchanged into every RequestConf that buildRequestConf produces.
     */
    private int cacheTime = 300;
    /**
     * POST and HTTPSECURE are used unless the merged config or a method annotation sets another
     * value.
     */
    private MethodEnum methodEnum = MethodEnum.POST;
    private ProtocolEnum protocolEnum = ProtocolEnum.HTTPSECURE;
    /**
     * Null means no JSON type was chosen; mergeAnnotations only replaces it when the external
     * value is non-null.
     */
    private JsonTypeEnum jsonTypeEnum = null;
    private CacheType cacheType;
    /**
     * Login and ecode are combined in create: either one being true makes the request need ecode.
     */
    private boolean isNeedLogin;
    private boolean isNeedEcode;
    private boolean isNeedSession;
    private boolean isUseWua;
    /**
     * isUseCache is set only by the merged config or UseCache, and isNoCache only by the merged
     * config or the bare NoCache annotation, which can only turn it on.
     */
    private boolean isUseCache;
    private boolean isNoCache;
    private String ttid;
    private String ApiVersion;
    private String domain;
    private String ApiName;
    private String ReqBizExt;
    private String data;
    /**
     * Defaults of 10000 and 15000; both are replaced by the merged config or by ConnectTimeout /
     * SocketTimeout.
     */
    private int connectTimeout = 10000;
    private int socketTimeout = 15000;
    /**
     * Both maps stay null until set; each assignment replaces the whole map, so later sources do
     * not add to earlier entries.
     */
    private HashMap<String, String> headers;
    private HashMap<String, String> httpQueryParameters;

    /**
     * True when the last method parameter is a Continuation; create then leaves the last argument
     * out of handler processing.
     */
    private boolean isKotlinSuspendFunction;
    /**
     * Parallel to the method parameters; the slot for a trailing Continuation holds null.
     */
    private ParameterHandler<?>[] parameterHandlers;

    /**
     * Starts true and is switched to false by mergeAnnotations whenever external annotations are
     * supplied.
     */
    private boolean isParserAnnotation = true;

    private final int protocolVersion = 0;

    // 请求来源
    private int reqSource = 0;
    // 需要的网络状态
    private int netInfo = -1;
    // 允许重试次数
    private int retryTime = 1;


    public void setParserAnnotation(boolean parserAnnotation) {
        isParserAnnotation = parserAnnotation;
    }

    /**
     * Returns false once an external MtopRequestAnnotations object has been merged.
     */
    public boolean isParserAnnotation() {
        return isParserAnnotation;
    }

    /**
     * 解析 service 方法的注解
     * 1、解析方法的注解
     * 2、解析其中参数的注解 {@link Builder#parameterAnnotationsArray} [[参数1注解们 ------ 参数2注解们 -----]]
     */
    public static MtopRequestFactory parseAnnotations(MtopRetrofit retrofit, Method method) {
        // Uses only the annotations declared on the method itself; no external configuration is
        // merged.
        return new Builder(retrofit, method, null).build();
    }

    /**
     * The given annotations are merged first, then the method's own annotations override the
     * matching settings.
     */
    public static MtopRequestFactory parseAnnotations(MtopRetrofit retrofit, Method method, MtopRequestAnnotations annotations) {
        return new Builder(retrofit, method, annotations).build();
    }

    /**
     * Only the cache settings are carried over: type, key and time. Without a configured key, the
     * key is made from the api, its version and the request data, so calls with other data don't
     * share an entry.
     */
    public RequestConf buildRequestConf() {
        RequestConf requestConf = new RequestConf();
        requestConf.cacheType = cacheType;
        // Data comes from the last create call, so the derived key reflects that call's arguments;
        // e.g. api "getUser", version "1.0" and null data give "getUser_1.0_0".
        requestConf.cacheKey = cacheKey != null ? cacheKey : createCacheKey(data == null ? 0 : data.hashCode());
        requestConf.cacheTime = cacheTime;
        return requestConf;
    }

    /**
     * 只做业务侧参数的构造
     */
    public MtopRequest create(Object[] args) {
        // A fresh MtopRequest is built on every call, while the api settings come from the shared
        // factory.
        MtopRequest request = new MtopRequest();
        request.setApiName(getApiName());
        request.setVersion(getApiVersion());
        // Needing login implies needing ecode: login=true with ecode=false still sets needEcode to
        // true.
        request.setNeedEcode(isNeedLogin() || isNeedEcode());
        request.setNeedSession(isNeedSession());

        @SuppressWarnings("unchecked") // Arguments generically match parameter handlers.
                ParameterHandler<Object>[] handlers = (ParameterHandler<Object>[]) parameterHandlers;

        // The count includes a trailing Continuation, so a suspend method with two declared
        // parameters must receive three arguments.
        int argumentCount = args.length;
        if (argumentCount != handlers.length) {
            throw new IllegalArgumentException("Argument count ("
                    + argumentCount
                    + ") doesn't match expected count ("
                    + handlers.length
                    + ")");
        }
        // Skips the Continuation slot, whose handler is null; e.g. 3 arguments with a suspend
        // function apply only handlers 0 and 1.
        int lastIndex = argumentCount - (isKotlinSuspendFunction ? 1 : 0);
        List<Object> list = new ArrayList<>(lastIndex);
        for (int p = 0; p < lastIndex; p++) {
            list.add(args[p]);
            // Each handler receives this factory, so anything it changes on the factory is what
            // getData returns below.
            handlers[p].apply(this, args[p]);
        }
        // Read only after all handlers have run; if none of them set data, the merged-config data
        // or null is used.
        request.setData(getData());
        return request;
    }

    /**
     * Joins name, version and the given number with underscores, e.g. "getUser", "1.0", 42 gives
     * "getUser_1.0_42".
     */
    public String createCacheKey(int index) {
        return getApiName() + "_" + getApiVersion() + "_" + index;
    }

    public String getApiName() {
        return ApiName;
    }

    public String getApiVersion() {
        return ApiVersion;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public CacheType getCacheType() {
        return cacheType;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getData() {
        return data;
    }

    public String getDomain() {
        return domain;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public HashMap<String, String> getHttpQueryParameters() {
        return httpQueryParameters;
    }

    public JsonTypeEnum getJsonTypeEnum() {
        return jsonTypeEnum;
    }

    public MethodEnum getMethodEnum() {
        return methodEnum;
    }

    public int getNetInfo() {
        return netInfo;
    }

    public ProtocolEnum getProtocolEnum() {
        return protocolEnum;
    }

    public String getReqBizExt() {
        return ReqBizExt;
    }

    public int getReqSource() {
        return reqSource;
    }

    public int getRetryTime() {
        return retryTime;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public String getTtid() {
        return ttid;
    }

    /**
     * True only for CACHE and CACHE_AND_NET; any other type, or a null cacheType, gives false.
     */
    public boolean isCacheType() {
        return cacheType == CacheType.CACHE || cacheType == CacheType.CACHE_AND_NET;
    }

    public boolean isKotlinSuspendFunction() {
        return isKotlinSuspendFunction;
    }

    public boolean isNeedEcode() {
        return isNeedEcode;
    }

    public boolean isNeedLogin() {
        return isNeedLogin;
    }

    public boolean isNeedSession() {
        return isNeedSession;
    }

    public boolean isNoCache() {
        return isNoCache;
    }

    public boolean isUseCache() {
        return isUseCache;
    }

    public boolean isUseWua() {
        return isUseWua;
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private MtopRequestFactory() {
    }

    public void setApiName(String apiName) {
        ApiName = apiName;
    }

    public void setApiVersion(String apiVersion) {
        ApiVersion = apiVersion;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setCacheType(CacheType cacheType) {
        this.cacheType = cacheType;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setHttpQueryParameters(HashMap<String, String> httpQueryParameters) {
        this.httpQueryParameters = httpQueryParameters;
    }

    public void setJsonTypeEnum(JsonTypeEnum jsonTypeEnum) {
        this.jsonTypeEnum = jsonTypeEnum;
    }

    public void setMethodEnum(MethodEnum methodEnum) {
        this.methodEnum = methodEnum;
    }

    public void setNeedEcode(boolean needEcode) {
        isNeedEcode = needEcode;
    }

    public void setNeedLogin(boolean needLogin) {
        isNeedLogin = needLogin;
    }

    public void setNeedSession(boolean needSession) {
        isNeedSession = needSession;
    }

    public void setNetInfo(int netInfo) {
        this.netInfo = netInfo;
    }

    public void setNoCache(boolean noCache) {
        isNoCache = noCache;
    }

    public void setProtocolEnum(ProtocolEnum protocolEnum) {
        this.protocolEnum = protocolEnum;
    }

    public void setReqBizExt(String reqBizExt) {
        ReqBizExt = reqBizExt;
    }

    public void setReqSource(int reqSource) {
        this.reqSource = reqSource;
    }

    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setTtid(String ttid) {
        this.ttid = ttid;
    }

    public void setUseCache(boolean useCache) {
        isUseCache = useCache;
    }

    public void setUseWua(boolean useWua) {
        isUseWua = useWua;
    }

    /**
     * Gathers the reflection data for one method in its constructor, and build then fills a single
     * factory from it.
     */
    public static final class Builder {

        public final MtopRetrofit retrofit;
        public final Method method;
        /**
         * Filled from Method.getAnnotations in the constructor and passed to parseMethodAnnotation
         * during build.
         */
        public Annotation[] methodAnnotations;
        public final MtopRequestAnnotations mtopAnnotation;
        /**
         * parameterAnnotationsArray and parameterTypes are indexed by parameter position and read
         * together in build.
         */
        public final Annotation[][] parameterAnnotationsArray;
        public final Type[] parameterTypes;

        /**
         * build returns this same instance, so calling build again parses into and mutates the
         * object already handed out.
         */
        private final MtopRequestFactory requestFactory = new MtopRequestFactory();

        /**
         * Set by parseParameter when it accepts a trailing Continuation, then copied to the
         * factory in build.
         */
        public boolean isKotlinSuspendFunction;
        @Nullable
        public ParameterHandler<?>[] parameterHandlers;

        /**
         * Only reads reflection data here; no validation happens until build is called.
         */
        public Builder(MtopRetrofit retrofit, Method method, MtopRequestAnnotations mtopAnnotation) {
            this.retrofit = retrofit;
            this.method = method;
            this.methodAnnotations = method.getAnnotations();
            this.mtopAnnotation = mtopAnnotation;
            this.parameterTypes = method.getGenericParameterTypes();
            this.parameterAnnotationsArray = method.getParameterAnnotations();

        }

        /**
         * 合并注解
         */
        private void mergeAnnotations(MtopRequestFactory requestFactory) {
            // With external config present, the factory is flagged as not relying solely on method
            // annotations.
            if (mtopAnnotation != null) {
                requestFactory.setParserAnnotation(false);
                // Enum.valueOf throws IllegalArgumentException when the external method name
                // matches no MethodEnum constant.
                requestFactory.setMethodEnum(MethodEnum.valueOf(mtopAnnotation.getMethodEnum().getMethod()));
                // These values are copied unconditionally, so they replace the field defaults even
                // when they are zero, false or null, e.g. a zero connect timeout replaces 10000.
                requestFactory.setApiName(mtopAnnotation.getApiName());
                requestFactory.setCacheType(mtopAnnotation.getCacheType());
                requestFactory.setReqSource(mtopAnnotation.getReqSource());
                requestFactory.setNeedSession(mtopAnnotation.isNeedSession());
                requestFactory.setNeedLogin(mtopAnnotation.isNeedLogin());
                requestFactory.setNeedEcode(mtopAnnotation.isNeedEcode());
                requestFactory.setNoCache(mtopAnnotation.isNoCache());
                requestFactory.setUseCache(mtopAnnotation.isUseCache());
                requestFactory.setConnectTimeout(mtopAnnotation.getConnectTimeout());
                requestFactory.setRetryTime(mtopAnnotation.getRetryTime());
                requestFactory.setNetInfo(mtopAnnotation.getNetInfo());
                requestFactory.setUseWua(mtopAnnotation.getUseWua());
                requestFactory.setData(mtopAnnotation.getData());
                requestFactory.setSocketTimeout(mtopAnnotation.getSocketTimeout());

                // Copied only when present, so HTTPSECURE and a null JSON type stay in place
                // otherwise; a name with no matching constant makes valueOf throw.
                if (mtopAnnotation.getProtocolEnum() != null) {
                    requestFactory.setProtocolEnum(ProtocolEnum.valueOf(mtopAnnotation.getProtocolEnum().getProtocol()));
                }
                if (mtopAnnotation.getJsonTypeEnum() != null) {
                    requestFactory.setJsonTypeEnum(JsonTypeEnum.valueOf(mtopAnnotation.getJsonTypeEnum().getJsonType()));
                }

                // Empty or null strings are skipped, leaving the current value, such as a null
                // cacheKey that buildRequestConf then derives.
                if (!TextUtils.isEmpty(mtopAnnotation.getCacheKey())) {
                    requestFactory.setCacheKey(mtopAnnotation.getCacheKey());
                }
                if (!TextUtils.isEmpty(mtopAnnotation.getApiVersion())) {
                    requestFactory.setApiVersion(mtopAnnotation.getApiVersion());
                }
                if (!TextUtils.isEmpty(mtopAnnotation.getDomain())) {
                    requestFactory.setDomain(mtopAnnotation.getDomain());
                }
                if (!TextUtils.isEmpty(mtopAnnotation.getTtid())) {
                    requestFactory.setTtid(mtopAnnotation.getTtid());
                }
                if (!TextUtils.isEmpty(mtopAnnotation.getReqBizExt())) {
                    requestFactory.setReqBizExt(mtopAnnotation.getReqBizExt());
                }
                // 注解添加的头
                if (mtopAnnotation.getHeaders() != null) {
                    HashMap<String, String> headers = new HashMap<>();
                    String[] headersString = mtopAnnotation.getHeaders();
                    for (String headString : headersString) {
                        String[] split = headString.split(":");
                        if (split.length == 2) {
                            headers.put(split[0].trim(), split[1].trim());
                        }
                    }
                    // Set even when every entry was skipped, leaving an empty map instead of null.
                    requestFactory.setHeaders(headers);
                }
                // 每次请求带上
                if (mtopAnnotation.getHttpQueryParameters() != null) {
                    HashMap<String, String> httpQueryParameters = new HashMap<>();
                    String[] queryParameters = mtopAnnotation.getHttpQueryParameters();
                    for (String httpQueryParameter : queryParameters) {
                        String[] split = httpQueryParameter.split(":");
                        if (split.length == 2) {
                            httpQueryParameters.put(split[0].trim(), split[1].trim());
                        }
                    }
                    requestFactory.setHttpQueryParameters(httpQueryParameters);
                }

            }
        }

        /**
         * 解析方法上的注解，会覆盖 {@link #mergeAnnotations(MtopRequestFactory)} 合并进来的对应配置
         * 1、mtop api 基础参数 -----------------------> method,version,domain,ttid,apiName
         * 2、登录参数 ---------------------------------> needlogin，needecode，session
         * 3、网络和策略 --------------------------------> cache策略，协议，是否不用缓存，超时时间，网络类型，请求来源，重试次数
         * 4、{添加到header上} -------------------------> 设置配置的header头
         * 5、{添加到querystring上} ---------------------> 设置配置的query string
         */
        private void parseMethodAnnotation(MtopRequestFactory requestFactory, Annotation[] methodAnnotations) {
            // Goes through the annotations in array order; if more than one of them sets the same
            // field, e.g. both MtopPost and MtopGet, the one seen last wins.
            try {
                for (Annotation annotation : methodAnnotations) {
                    Class<? extends Annotation> annotationType = annotation.annotationType();
                    // Each of the four request-method annotations sets the HTTP method and also
                    // the api name from its value.
                    if (annotationType == MtopPost.class) {
                        requestFactory.setMethodEnum(MethodEnum.POST);
                        requestFactory.setApiName(((MtopPost) annotation).value());
                    } else if (annotationType == MtopGet.class) {
                        requestFactory.setMethodEnum(MethodEnum.GET);
                        requestFactory.setApiName(((MtopGet) annotation).value());
                    } else if (annotationType == MtopHead.class) {
                        requestFactory.setMethodEnum(MethodEnum.HEAD);
                        requestFactory.setApiName(((MtopHead) annotation).value());
                    } else if (annotationType == MtopPatch.class) {
                        requestFactory.setMethodEnum(MethodEnum.PATCH);
                        requestFactory.setApiName(((MtopPatch) annotation).value());
                    } else if (annotationType == ApiVersion.class) {
                        requestFactory.setApiVersion(((ApiVersion) annotation).value());
                    } else if (annotationType == NeedLogin.class) {
                        requestFactory.setNeedLogin(((NeedLogin) annotation).value());
                    } else if (annotationType == NeedEcode.class) {
                        requestFactory.setNeedEcode(((NeedEcode) annotation).value());
                    } else if (annotationType == NeedSession.class) {
                        requestFactory.setNeedSession(((NeedSession) annotation).value());
                    } else if (annotationType == Domain.class) {
                        requestFactory.setDomain(((Domain) annotation).value());
                    } else if (annotationType == TTID.class) {
                        requestFactory.setTtid(((TTID) annotation).value());
                    } else if (annotationType == CacheStrategy.class) {
                        requestFactory.setCacheType(((CacheStrategy) annotation).value());
                    } else if (annotationType == Protocol.class) {
                        requestFactory.setProtocolEnum(((Protocol) annotation).value());
                    } else if (annotationType == NoCache.class) {
                        // The mere presence of NoCache turns it on; no annotation here turns it
                        // back off.
                        requestFactory.setNoCache(true);
                    } else if (annotationType == ConnectTimeout.class) {
                        requestFactory.setConnectTimeout(((ConnectTimeout) annotation).value());
                    } else if (annotationType == SocketTimeout.class) {
                        requestFactory.setSocketTimeout(((SocketTimeout) annotation).value());
                    } else if (annotationType == UseCache.class) {
                        requestFactory.setUseCache(((UseCache) annotation).value());
                    } else if (annotationType == UseWua.class) {
                        requestFactory.setUseWua(((UseWua) annotation).value());
                    } else if (annotationType == JsonType.class) {
                        requestFactory.setJsonTypeEnum(((JsonType) annotation).value());
                    } else if (annotationType == NetInfo.class) {
                        requestFactory.setNetInfo(((NetInfo) annotation).value());
                    } else if (annotationType == ReqSource.class) {
                        requestFactory.setReqSource(((ReqSource) annotation).value());
                    } else if (annotationType == RetryTime.class) {
                        requestFactory.setRetryTime(((RetryTime) annotation).value());
                    } else if (annotationType == WithHeaders.class) {
                        // Replaces any headers merged from the external config instead of adding
                        // to them; entries are parsed the same "key:value" way.
                        String[] headers = ((WithHeaders) annotation).value();
                        HashMap<String, String> headerMap = new HashMap<>();
                        // xxx:xxx 的形式
                        for (String header : headers) {
                            String[] split = header.split(":");
                            if (split.length == 2) {
                                headerMap.put(split[0].trim(), split[1].trim());
                            }
                        }
                        requestFactory.setHeaders(headerMap);
                    } else if (annotationType == HttpQueryParameter.class) {
                        // Like WithHeaders, this replaces any merged query parameters as a whole.
                        String[] querys = ((HttpQueryParameter) annotation).value();
                        HashMap<String, String> querysMap = new HashMap<>();
                        // xxx:xxx 的形式
                        for (String query : querys) {
                            String[] split = query.split(":");
                            if (split.length == 2) {
                                querysMap.put(split[0].trim(), split[1].trim());
                            }
                        }
                        requestFactory.setHttpQueryParameters(querysMap);
                    }
                }
            } catch (Exception e) {
                // Rethrows unchanged, so any failure reaches build's caller as is.
                throw e;
            }

        }

        /**
         * 解析参数上的注解，每个参数只允许一个注解；
         * 挂起函数末尾的 Continuation 参数不需要注解。
         */
        @Nullable
        private ParameterHandler<?> parseParameter(int index, Type parameterType, @Nullable Annotation[] annotations,
                                                   boolean allowContinuation) {
            // Annotations not recognized by parseParameterAnnotation yield null and are ignored,
            // so unrelated annotations on a parameter do not count.
            ParameterHandler<?> result = null;
            if (annotations != null) {
                for (Annotation annotation : annotations) {
                    ParameterHandler<?> annotationAction = parseParameterAnnotation(index, parameterType, annotations, annotation);
                    if (annotationAction == null) {
                        continue;
                    }

                    // A second recognized annotation on the same parameter is rejected, e.g. both
                    // Data and Headers.
                    if (result != null) {
                        throw Utils.parameterError(method, index, "Multiple Retrofit annotations found, only one allowed.");
                    }

                    result = annotationAction;
                }
            }


            // An unannotated parameter is accepted only at the last position and only if its raw
            // type is Continuation.
            if (result == null) {
                if (allowContinuation) {
                    try {
                        // NoClassDefFoundError means the Kotlin runtime is missing; it is
                        // swallowed so the code falls through to the missing-annotation error.
                        if (Utils.getRawType(parameterType) == Continuation.class) {
                            // Leaves a null handler in this slot; create skips it through
                            // isKotlinSuspendFunction.
                            isKotlinSuspendFunction = true;
                            return null;
                        }
                    } catch (NoClassDefFoundError ignored) {
                    }
                }
                throw Utils.parameterError(method, index, "No Retrofit annotation found.");
            }

            return result;
        }

        @Nullable
        private ParameterHandler<?> parseParameterAnnotation(int parameterIndex, Type parameterType, Annotation[] annotations,
                                                             Annotation annotation) {
            // The raw type must be IMTOPDataObject or a subtype; otherwise the parameter is
            // rejected at build time.
            if (annotation instanceof RequestDo) {
                validateResolvableType(parameterIndex, parameterType);
                Class<?> rawType = Utils.getRawType(parameterType);
                if (IMTOPDataObject.class.isAssignableFrom(rawType)) {
                    return new ParameterHandler.IMTOPDataObject();
                }
                throw Utils.parameterError(method, parameterIndex, "@RequestDo parameter type must be IMTOPDataObject.");

            } else if (annotation instanceof Data) {
                // Only the raw type is checked, so any Map or a String passes whatever its type
                // arguments are.
                validateResolvableType(parameterIndex, parameterType);
                Class<?> rawType = Utils.getRawType(parameterType);
                if (Map.class.isAssignableFrom(rawType) || String.class.isAssignableFrom(rawType)) {
                    return new ParameterHandler.Data();
                }
                throw Utils.parameterError(method, parameterIndex, "@Data parameter type must be Map<String,String> or String.");

            } else if (annotation instanceof Body) {
                validateResolvableType(parameterIndex, parameterType);
                Class<?> rawType = Utils.getRawType(parameterType);
                // 参数需要是 RequestBody 的子类
                if (RequestBody.class.isAssignableFrom(rawType)) {
                    return new ParameterHandler.Body();
                }
                throw Utils.parameterError(method, parameterIndex, "@Body parameter type must be RequestBody.");

            } else if (annotation instanceof Headers) {
                validateResolvableType(parameterIndex, parameterType);
                Class<?> rawType = Utils.getRawType(parameterType);
                // The parameter must be a parameterized Map whose key type is exactly String, e.g.
                // Map<String, Object> passes while a raw Map or Map<Object, String> fails; the
                // value type is not checked.
                if (!Map.class.isAssignableFrom(rawType)) {
                    throw Utils.parameterError(method, parameterIndex, "@Headers parameter type must be Map.");
                }
                Type mapType = Utils.getSupertype(parameterType, rawType, Map.class);
                if (!(mapType instanceof ParameterizedType)) {
                    throw Utils.parameterError(method, parameterIndex,
                            "Map must include generic types (e.g., Map<String, String>)");
                }
                ParameterizedType parameterizedType = (ParameterizedType) mapType;
                Type keyType = Utils.getParameterUpperBound(0, parameterizedType);
                if (String.class != keyType) {
                    throw Utils.parameterError(method, parameterIndex, "@Headers keys must be of type String: " + keyType);
                }
                return new ParameterHandler.Headers();
            } else if (annotation instanceof Querys) {
                // Applies the same Map and String-key checks as the Headers branch before
                // returning a Querys handler.
                validateResolvableType(parameterIndex, parameterType);
                Class<?> rawType = Utils.getRawType(parameterType);
                if (!Map.class.isAssignableFrom(rawType)) {
                    throw Utils.parameterError(method, parameterIndex, "@Headers parameter type must be Map.");
                }
                Type mapType = Utils.getSupertype(parameterType, rawType, Map.class);
                if (!(mapType instanceof ParameterizedType)) {
                    throw Utils.parameterError(method, parameterIndex,
                            "Map must include generic types (e.g., Map<String, String>)");
                }
                ParameterizedType parameterizedType = (ParameterizedType) mapType;
                Type keyType = Utils.getParameterUpperBound(0, parameterizedType);
                if (String.class != keyType) {
                    throw Utils.parameterError(method, parameterIndex, "@Headers keys must be of type String: " + keyType);
                }
                return new ParameterHandler.Querys();
            }
            // Null tells parseParameter that this annotation is not one of the five recognized
            // ones.
            return null;
        }

        /**
         * Throws a parameter error for any type that Utils.hasUnresolvableType flags; the message
         * names type variables and wildcards.
         */
        private void validateResolvableType(int p, Type type) {
            if (Utils.hasUnresolvableType(type)) {
                throw Utils.parameterError(method, p, "Parameter type must not include a type variable or wildcard: %s", type);
            }
        }

        /**
         * The order matters: merge first, then method annotations override, then the api-name
         * check, then the parameters.
         */
        public MtopRequestFactory build() {
            if (mtopAnnotation != null) {
                // 先合并传入的注解配置
                mergeAnnotations(requestFactory);
            }
            // 方法上的注解会覆盖合并进来的对应配置
            parseMethodAnnotation(requestFactory, methodAnnotations);
            // The api name can come from the merged config or from MtopPost, MtopGet, MtopHead or
            // MtopPatch; if it is still empty after both, the method is rejected.
            if (TextUtils.isEmpty(requestFactory.getApiName())) {
                throw Utils.methodError(method,
                        "mtop @ApiName annotation is required");
            }
            // With zero parameters the loop does not run and the handler array is empty, so create
            // then requires an empty argument array.
            int parameterCount = parameterAnnotationsArray.length;
            parameterHandlers = new ParameterHandler<?>[parameterCount];
            // Only the last index allows a Continuation, so such a parameter anywhere else fails
            // with the missing-annotation error.
            for (int p = 0, lastParameter = parameterCount - 1; p < parameterCount; p++) {
                parameterHandlers[p] =
                        parseParameter(p, parameterTypes[p], parameterAnnotationsArray[p], p == lastParameter);
            }

            // Copied onto the factory so that create can check the argument count and skip the
            // Continuation slot.
            requestFactory.isKotlinSuspendFunction = isKotlinSuspendFunction;
            requestFactory.parameterHandlers = parameterHandlers;
            return requestFactory;
        }
    }

}
