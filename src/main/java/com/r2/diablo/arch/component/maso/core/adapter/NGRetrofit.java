/*
 * Extends the base Retrofit so that each call on a service interface proxy loads a cached
 * NGServiceMethod, refreshes its headers, points it at a gateway chosen by business type, and
 * wraps it in a new NGMagaHttpCall that the method's call adapter turns into the return value. The
 * two create variants differ only in caching: one keys service methods by Method, the other by
 * method name plus a post URL. Routing reads shared MagaManager and MASONotify state on every
 * call, so gateway changes apply without rebuilding the proxy. NGBuilder assembles an instance
 * with a fixed converter factory and an executor-backed adapter factory.
 */
package com.r2.diablo.arch.component.maso.core.adapter;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.r2.diablo.arch.component.maso.core.annotation.MagaDebugAttach;
import com.r2.diablo.arch.component.maso.core.annotation.MagaDebugMock;
import com.r2.diablo.arch.component.maso.core.base.MagaManager;
import com.r2.diablo.arch.component.maso.core.base.MasoLogHelper;
import com.r2.diablo.arch.component.maso.core.base.model.NGRequest;
import com.r2.diablo.arch.component.maso.core.http.Call;
import com.r2.diablo.arch.component.maso.core.http.Headers;
import com.r2.diablo.arch.component.maso.core.http.HttpUrl;
import com.r2.diablo.arch.component.maso.core.interceptor.Interceptor;
import com.r2.diablo.arch.component.maso.core.network.datadroid.cache.DroidCacheManager;
import com.r2.diablo.arch.component.maso.core.network.datadroid.cache.IApiCacheDao;
import com.r2.diablo.arch.component.maso.core.notify.MASONotify;
import com.r2.diablo.arch.component.maso.core.retrofit.CallAdapter;
import com.r2.diablo.arch.component.maso.core.retrofit.Converter;
import com.r2.diablo.arch.component.maso.core.retrofit.Platform;
import com.r2.diablo.arch.component.maso.core.retrofit.Retrofit;
import com.r2.diablo.arch.component.maso.core.retrofit.ServiceMethod;
import com.r2.diablo.arch.component.maso.core.retrofit.Utils;
import com.r2.diablo.arch.component.maso.core.util.MagaSDKThreadPoolExecutorFactory;
import com.r2.diablo.arch.component.maso.core.util.MagaUtils;
import com.r2.diablo.arch.component.networkbase.core.statistics.StatisticsHelper;
import com.r2.diablo.arch.component.networkbase.core.statistics.StatisticsItem;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

public class NGRetrofit  extends Retrofit {

    /**
     * Holds the very list that NGBuilder collected; the constructor stores the reference as given.
     */
    public List<Interceptor> interceptors;
    /**
     * Stays null until addCacheDao is called.
     */
    public DroidCacheManager cacheManager;
    private IApiCacheDao cacheDao;

    public NGRetrofit(Call.Factory callFactory,
                      HttpUrl baseUrl, List<Converter.Factory> converterFactories, List<CallAdapter.Factory> adapterFactories,
                      Executor callbackExecutor, boolean validateEagerly,List<Interceptor> interceptors) {
        super(callFactory, baseUrl, converterFactories, adapterFactories, callbackExecutor, validateEagerly);

        this.interceptors = interceptors;
    }

    /**
     * Mutates the cached service method in place, setting its baseUrl and its ordered
     * multiBaseUrls list. Because the same instance is shared by all calls to one interface
     * method, the method is synchronized so that two calls cannot interleave the clear-and-refill
     * of that list. Whitelisted business types go to the notify host, other types go to the sorted
     * gateway list from bizGatewayMap, and an empty business type keeps the base URL the method
     * was built with.
     */
    private synchronized NGServiceMethod processServiceMethod(NGServiceMethod serviceMethod,Object...args){
        String businessType = serviceMethod.businessType;
        if(!TextUtils.isEmpty(businessType)){

            //判断是否是白名单业务类型
            if (MagaUtils.businessTypeWhiteList.contains(businessType)) {
                String[] data = MASONotify.getInstance().getHost().split("\\:");
                HttpUrl httpUrl;
                if(data !=null && data.length > 1) {
                    httpUrl = new HttpUrl.Builder().scheme(MagaManager.INSTANCE.schema).
                            host(data[0]).
                            port(new Integer(data[1])).build();
                }
                else {
                    httpUrl= new HttpUrl.Builder().scheme(MagaManager.INSTANCE.schema).
                            host(MASONotify.getInstance().getHost()).build();
                }
                serviceMethod.baseUrl = httpUrl;

                // Whitelisted methods end up with exactly one candidate, which replaces any
                // gateways left over from earlier calls.
                if(serviceMethod.multiBaseUrls.size()>0){
                    serviceMethod.multiBaseUrls.clear();
                }

                serviceMethod.multiBaseUrls.add(httpUrl);

            } else {
                // When this list is missing or empty, the method keeps whatever baseUrl and
                // multiBaseUrls it already had.
                List<MagaManager.BizGateWays> bizGateWays = MagaManager.INSTANCE.bizGatewayMap.get(businessType);
                if (bizGateWays != null && bizGateWays.size() > 0) {

                    //如果路由排序过，则将网关列表更新为排序后的
                    serviceMethod.multiBaseUrls.clear();
                    for (int i = 0; i < bizGateWays.size(); i++) {
                        String gateway = bizGateWays.get(i).gateway;
                        // Each gateway name must be present in gatewayHttpUrlMap; otherwise
                        // httpUrl is null and setVid throws NullPointerException. The HttpUrl
                        // objects are the map's own entries, so setVid and setxClient change them
                        // for every method routed through the same gateway.
                        HttpUrl httpUrl = MagaManager.INSTANCE.gatewayHttpUrlMap.get(gateway);
                        httpUrl.setVid("");
                        httpUrl.setxClient(MagaManager.INSTANCE.getMgClientEx());
                        serviceMethod.multiBaseUrls.add(httpUrl);
                    }

                    //取列表中最优的网关地址作为基地址
                    Iterator<HttpUrl> it = serviceMethod.multiBaseUrls.iterator();
                    // The first entry, the top of the sorted list, becomes the base URL, and its
                    // gateway name is recorded on the method. The remaining entries stay in the
                    // list after it, in the same order.
                    if (it.hasNext()) {
                        //启用排序过的网关
                        MasoLogHelper.d("MasoWaLog","使用排序过的网关");
                        serviceMethod.baseUrl = it.next();
                        serviceMethod.setGateway(serviceMethod.baseUrl.getGateway());
                    }
                }
            }
        }

        //如果multiBaseUrls依然为空，将baseURL添加进去
        if(serviceMethod.multiBaseUrls.size() == 0 && serviceMethod.baseUrl != null){
            // Ensures there is at least one candidate whenever a base URL exists. For example, an
            // empty business type leaves the build-time base URL as the only entry.
            serviceMethod.multiBaseUrls.add(serviceMethod.baseUrl);
            serviceMethod.setGateway(serviceMethod.baseUrl.getGateway());
        }

        if(serviceMethod.baseUrl != null){
            // Log output only. The scheme comes from MagaManager, while the host and port come
            // from the chosen baseUrl.
            MasoLogHelper.d("NGDecode", "Request gateway " + MagaManager.INSTANCE.schema + "://"+ serviceMethod.baseUrl.host().toString() + ":"+ String.valueOf(serviceMethod.baseUrl.port()) + serviceMethod.relativeUrl);
        }
        else{
            Log.e("NGDecode", "gateway is not init!!!");
        }

        return serviceMethod;
    }

    /**
     * For every business type it returns the first call argument cast to NGRequest, so a proxied
     * method must take an NGRequest first. A non-NGRequest argument throws ClassCastException. A
     * method with no parameters receives a null args array from the proxy and fails here.
     */
    private NGRequest processServiceMethodArgment(String header,Object...args){
        if (MagaUtils.businessTypeWhiteList.contains(header)) {
            NGRequest request = (NGRequest) args[0];
            return request;
        }
        else {
            NGRequest request = (NGRequest) args[0];
            return request;
        }
    }


    /**
     * Each call builds a fresh DroidCacheManager over the given DAO and drops any earlier manager.
     */
    public void addCacheDao(IApiCacheDao dao) {
        cacheDao = dao;
        cacheManager = new DroidCacheManager(64, cacheDao);
    }


    /**
     * Clearing serviceMethodCache makes later calls build new service methods against the new base
     * URL. serviceMethodStringCache, which create(postUrl, service) uses, is not cleared here.
     */
    public void changeBaseUrl(HttpUrl baseUrl){
        this.baseUrl = baseUrl;
        serviceMethodCache.clear();
    }


    @Override
    public <T> T create(final Class<T> service) {
        Utils.validateServiceInterface(service);
        if (validateEagerly) {
            eagerlyValidateMethods(service);
        }
        // Every call to a method that is neither an Object method nor a default method creates a
        // new NGMagaHttpCall. Only the service method is reused from the cache.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] { service },
                new InvocationHandler() {
                    private final Platform platform = Platform.get();

                    @Override
                    public Object invoke(Object proxy, Method method, Object... args) throws Throwable {
                        // start keeps the wall-clock time for the report, and temp keeps
                        // elapsedRealtime to measure setup time. temp stays 0 when statistics are
                        // disabled, and the later temp != 0 check depends on that.
                        long start = 0, temp = 0;
                        if (StatisticsHelper.isEnable) {
                            temp = SystemClock.elapsedRealtime();
                            start = System.currentTimeMillis();;
                        }

                        // If the method is a method from Object then defer to normal invocation.
                        if (method.getDeclaringClass() == Object.class) {
                            // Object methods such as toString run against this handler, not
                            // against the proxy.
                            return method.invoke(this, args);
                        }
                        if (platform.isDefaultMethod(method)) {
                            return platform.invokeDefaultMethod(method, service, proxy, args);
                        }

                        // Loading a cached method also renews its user-agent and x-biu-traceid
                        // headers before routing.
                        NGServiceMethod serviceMethod = (NGServiceMethod) loadServiceMethod(method);

                        // Routing has to happen before the call is constructed, because
                        // NGMagaHttpCall receives the already updated service method.
                        processServiceMethod(serviceMethod,args);

                        processServiceMethodArgment(serviceMethod.businessType,args);

                        NGMagaHttpCall okHttpCall = new NGMagaHttpCall(serviceMethod, args, serviceMethod.businessType);
                        Object stubReturn = serviceMethod.callAdapter.adapt(okHttpCall);
                        // t1 covers loading, routing and adapting the call. For example, temp 1000
                        // and end 1012 give t1 = 12 ms.
                        if (StatisticsHelper.isEnable) {
                            long end = SystemClock.elapsedRealtime();
                            if (temp != 0) {
                                StatisticsItem item = okHttpCall.statisticsItem;
                                item.t3 = temp;
                                item.startTm = start;
                                item.t1 = end - temp;

                                // The first measured call after isFirst is set records its setup
                                // time as firstConsume and starts the statistics timer. Clearing
                                // the flag first keeps later calls from starting the timer again.
                                if (StatisticsHelper.isFirst) {
                                    StatisticsHelper.isFirst = false;
                                    item.firstConsume = item.t1;
                                    StatisticsHelper.startStaticsTimer();
                                }
                            }
                            // The reported host is the full string of the chosen base URL, so a
                            // null baseUrl would throw here.
                            okHttpCall.statisticsItem.host = serviceMethod.baseUrl.toString();
                            // A relativeUrl of "/api/user/info" is reported as "/user/info".
                            // replace removes every occurrence of "/api", not only a leading one.
                            okHttpCall.statisticsItem.reqPath = serviceMethod.relativeUrl.replace("/api", "");
                            okHttpCall.statisticsItem.networkType = StatisticsHelper.convertNetTypeToInt();
                        }
                        return stubReturn;
                    }

                });
    }

    /**
     * Builds and caches one NGServiceMethod per Method on first use. On later uses it rewrites the
     * cached instance's headers so that each call carries a fresh x-biu-traceid taken from the
     * current time in milliseconds. A newly built instance is returned without this header step.
     * Lookup, build and header update all run while holding the cache lock, so two threads never
     * build the same method twice.
     */
    @Override
    public com.r2.diablo.arch.component.maso.core.retrofit.ServiceMethod loadServiceMethod(Method method) {
        synchronized (serviceMethodCache) {
            ServiceMethod result = serviceMethodCache.get(method);
            if (result == null) {
                result = new NGServiceMethod.NGBuilder(this, method).build();
                serviceMethodCache.put(method, result);
            }
            else{
                NGServiceMethod serviceMethod =(NGServiceMethod) result;

                String businessType = serviceMethod.businessType;

                List<MagaManager.BizGateWays> bizGateWays = MagaManager.INSTANCE.bizGatewayMap.get(businessType);

                if(MagaManager.INSTANCE.DEBUG){
                    String mockId = "";
                    String attach = "";

                    // Reads the debug annotation values; if an annotation appears more than once,
                    // the last value seen wins.
                    for(Annotation annotation : method.getAnnotations()){
                        if(annotation instanceof MagaDebugMock){
                            MagaDebugMock mock = (MagaDebugMock)annotation;
                            mockId = mock.value();
                        }

                        if(annotation instanceof MagaDebugAttach){
                            MagaDebugAttach mock = (MagaDebugAttach)annotation;
                            attach = mock.value();
                        }
                    }

                    // Collects text such as
                    // "mock-enabled=true;mock-id=42;attach-enabled=true;attach-host=h" from the
                    // annotation values, adding each part only when its value is non-empty.
                    StringBuffer sb = new StringBuffer();
                    if(!TextUtils.isEmpty(mockId)){
                        sb.append("mock-enabled=true;");
                        sb.append("mock-id=");
                        sb.append(mockId);
                        sb.append(";");
                    }

                    if(!TextUtils.isEmpty(attach)){
                        sb.append("attach-enabled=true;").append("attach-host=").append(attach);
                    }

                    // Debug mode keeps any existing user-agent and only sets a new trace id, while
                    // the non-debug branch below also resets user-agent to MagaManager's current
                    // value.
                    Headers headers = serviceMethod.headers;
                    if(headers!=null) {
                        serviceMethod.headers = headers.newBuilder().set("x-biu-traceid",String.valueOf(System.currentTimeMillis())).build();
                    }
                    else{
                        // With no headers yet, both modes start a new set holding user-agent and
                        // the trace id.
                        headers =new Headers.Builder().add("user-agent",MagaManager.INSTANCE.userAgent).add("x-biu-traceid",String.valueOf(System.currentTimeMillis())).build();
                        serviceMethod.headers = headers;
                    }
                }
                else{
                    Headers headers = serviceMethod.headers;
                    if(headers!=null) {
                        serviceMethod.headers = headers.newBuilder().set("user-agent", MagaManager.INSTANCE.userAgent).set("x-biu-traceid",String.valueOf(System.currentTimeMillis())).build();
                    }
                    else{
                        headers =new Headers.Builder().add("user-agent",MagaManager.INSTANCE.userAgent).add("x-biu-traceid",String.valueOf(System.currentTimeMillis())).build();
                        serviceMethod.headers = headers;
                    }
                }
            }

            return result;
        }
    }

    /**
     * Like {@link #create(Class)}, but service methods are cached per method name and {@code postUrl}.
     */
    @Override
    public <T> T create(final String postUrl, final Class<T> service) {
        Utils.validateServiceInterface(service);
        if (validateEagerly) {
            eagerlyValidateMethods(service);
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] { service },
                new InvocationHandler() {
                    private final Platform platform = Platform.get();

                    @Override
                    public Object invoke(Object proxy, Method method, Object... args) throws Throwable {

                        long start = 0, temp = 0;
                        if (StatisticsHelper.isEnable) {
                            temp = SystemClock.elapsedRealtime();
                            start = System.currentTimeMillis();;
                        }
                        // If the method is a method from Object then defer to normal invocation.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        if (platform.isDefaultMethod(method)) {
                            return platform.invokeDefaultMethod(method, service, proxy, args);
                        }

                        // Uses the cache keyed by postUrl, and then performs the same routing,
                        // argument check and call wrapping as create(Class).
                        NGServiceMethod serviceMethod = (NGServiceMethod) loadServiceMethod(postUrl,method);
                        processServiceMethod(serviceMethod,args);

                        processServiceMethodArgment(serviceMethod.businessType,args);
                        NGMagaHttpCall okHttpCall = new NGMagaHttpCall(serviceMethod, args, serviceMethod.businessType);
                        Object stubReturn = serviceMethod.callAdapter.adapt(okHttpCall);
                        // Records the same timing and request fields as create(Class) does.
                        if (StatisticsHelper.isEnable) {
                            long end = SystemClock.elapsedRealtime();
                            if (temp != 0) {
                                StatisticsItem item = okHttpCall.statisticsItem;
                                item.t3 = temp;
                                item.startTm = start;
                                item.t1 = end - temp;

                                if (StatisticsHelper.isFirst) {
                                    StatisticsHelper.isFirst = false;
                                    item.firstConsume = item.t1;
                                    StatisticsHelper.startStaticsTimer();;
                                }


                            }
                            okHttpCall.statisticsItem.host = serviceMethod.baseUrl.toString();
                            okHttpCall.statisticsItem.reqPath = serviceMethod.relativeUrl.replace("/api", "");
                            okHttpCall.statisticsItem.networkType = StatisticsHelper.convertNetTypeToInt();
                        }

                        return stubReturn;
                    }

                });
    }

    /**
     * Mirrors loadServiceMethod(Method), but it builds with postUrl and caches in
     * serviceMethodStringCache under that map's own lock.
     */
    @Override
    public com.r2.diablo.arch.component.maso.core.retrofit.ServiceMethod loadServiceMethod(String postUrl,Method method) {
        synchronized (serviceMethodStringCache) {
            // The key joins the method name and postUrl, for example "list" and "/a" give
            // "list/a". Same-named methods on different interfaces therefore share one entry for a
            // given postUrl.
            ServiceMethod result = serviceMethodStringCache.get(method.getName()+postUrl);
            if (result == null) {
                result = new NGServiceMethod.NGBuilder(this, method,postUrl).build();
                serviceMethodStringCache.put(method.getName()+postUrl, result);
            }
            else{
                NGServiceMethod serviceMethod =(NGServiceMethod) result;

                String businessType = serviceMethod.businessType;

                List<MagaManager.BizGateWays> bizGateWays = MagaManager.INSTANCE.bizGatewayMap.get(businessType);

                if(MagaManager.INSTANCE.DEBUG){
                    String mockId = "";
                    String attach = "";

                    for(Annotation annotation : method.getAnnotations()){
                        if(annotation instanceof MagaDebugMock){
                            MagaDebugMock mock = (MagaDebugMock)annotation;
                            mockId = mock.value();
                        }

                        if(annotation instanceof MagaDebugAttach){
                            MagaDebugAttach mock = (MagaDebugAttach)annotation;
                            attach = mock.value();
                        }
                    }

                    StringBuffer sb = new StringBuffer();
                    if(!TextUtils.isEmpty(mockId)){
                        sb.append("mock-enabled=true;");
                        sb.append("mock-id=");
                        sb.append(mockId);
                        sb.append(";");
                    }

                    if(!TextUtils.isEmpty(attach)){
                        sb.append("attach-enabled=true;").append("attach-host=").append(attach);
                    }

                    Headers headers = serviceMethod.headers;
                    if(headers!=null) {
                        serviceMethod.headers = headers.newBuilder().set("x-biu-traceid",String.valueOf(System.currentTimeMillis())).build();

                    }
                    else{
                        headers =new Headers.Builder().add("user-agent",MagaManager.INSTANCE.userAgent).add("x-biu-traceid",String.valueOf(System.currentTimeMillis())).build();
                        serviceMethod.headers = headers;
                    }
                }
                else{
                    Headers headers = serviceMethod.headers;
                    if(headers!=null) {
                        serviceMethod.headers = headers.newBuilder().set("user-agent", MagaManager.INSTANCE.userAgent).set("x-biu-traceid",String.valueOf(System.currentTimeMillis())).build();
                    }
                    else{
                        headers =new Headers.Builder().add("user-agent",MagaManager.INSTANCE.userAgent).add("x-biu-traceid",String.valueOf(System.currentTimeMillis())).build();
                        serviceMethod.headers = headers;
                    }
                }
            }

            return result;
        }
    }

    /**
     * Adds interceptor collection to Retrofit.Builder and narrows the setters' return type so that
     * calls can chain into addInterceptor.
     */
    public static class NGBuilder extends Retrofit.Builder{
        private List<Interceptor> interceptors = new ArrayList<>();

        public NGBuilder addInterceptor(Interceptor interceptor){
            // A null interceptor is rejected when it is added rather than at build time.
            interceptors.add(Utils.checkNotNull(interceptor, "interceptor == null"));
            return this;
        }


        @Override
        public NGBuilder callFactory(Call.Factory factory) {
            this.callFactory = Utils.checkNotNull(factory, "factory == null");
            return this;
        }

        @Override
        public NGBuilder callbackExecutor(Executor executor) {
            this.callbackExecutor = Utils.checkNotNull(executor, "executor == null");
            return this;
        }

        @Override
        public NGBuilder baseUrl(HttpUrl baseUrl) {
            // The cast holds only if the base builder returns this same builder.
            return (NGBuilder)super.baseUrl(baseUrl);
        }

        @Override
        public NGBuilder baseUrl(String baseUrl){
            return (NGBuilder)super.baseUrl(baseUrl);
        }

        @Override
        public NGRetrofit build(){
            // A missing base URL fails the build with IllegalStateException.
            if (this.baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            } else {
                Executor callbackExecutor = this.callbackExecutor;
                if (callbackExecutor == null) {
                    // Falls back to the SDK's default thread pool when no executor was set.
                    callbackExecutor = MagaSDKThreadPoolExecutorFactory.getDefaultThreadPoolExecutor();
                }

                // Copies the user adapter factories and appends the executor-based factory after
                // them.
                List<CallAdapter.Factory> adapterFactories = new ArrayList<>(this.adapterFactories);
                adapterFactories.add(new NGExecutorCallAdapterFactory(callbackExecutor));

                // Converter factories from the base builder are not carried over, so
                // NGConverterFactory is the only converter.
                List<Converter.Factory> converterFactories = new ArrayList<>();
                converterFactories.add(new NGConverterFactory());
                // The builder's own interceptor list is handed over, so interceptors added to this
                // builder after build also appear in the built instance.
                return new NGRetrofit(this.callFactory, this.baseUrl, converterFactories, adapterFactories, callbackExecutor, this.validateEagerly,interceptors);
            }
        }
    }

}
