/*
 * Answers token requests from an in-memory cache while it is unexpired. Otherwise it queues the
 * caller's callback and starts one fetch. The first fetch of an instance first tries the entry
 * persisted by TokenCache; otherwise the wrapped provider runs on a cached thread pool with this
 * object as its callback. onData2 and onError2 drain the queue under the object lock and invoke
 * the callbacks outside it, so a callback that calls fetchToken again cannot deadlock. Trace ids
 * in fetchStartTime and netFetchStartTime tie each start event to its matching success or fail
 * event.
 */
package cn.selberix.ucc.core.connect.token;

import android.text.TextUtils;

import cn.selberix.ucc.core.Resources2;
import cn.selberix.ucc.core.export.callback.DataCallback2;
import cn.selberix.ucc.core.export.constants.ResultCodes;
import cn.selberix.ucc.core.export.constants.StatConstants.EventNames;
import cn.selberix.ucc.core.export.constants.StatConstants.ModuleInfo2;
import cn.selberix.ucc.core.export.constants.StatConstants.ParamKeys;
import cn.selberix.ucc.core.export.dependencies.ITokenProvider;
import cn.selberix.ucc.tools.env.EnvConfig;
import cn.selberix.ucc.tools.log.LogDelegate;
import cn.selberix.ucc.tools.stat.RecyclableMapImp;
import cn.selberix.ucc.tools.stat.TraceReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 外部 token 的代理
 * <p>
 * 调用方获取 token 时，如果存在缓存的 token，直接返回。
 * 如果缓存的 token 不存在，就启动异步获取 token
 * <p>
 * 该类需要持有
 * <ul>
 * <li>TokenProvider
 * <li>上次 token 返回的时间
 * <ul/>
 */
public class TokenProviderProxy implements Runnable, DataCallback2<ITokenProvider.Token>, ITokenProvider {

    private static final String TAG = "TokenProviderProxy";
    private final EnvConfig env;
    private final ITokenProvider provider;
    private final TraceReporter stats;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Null means no usable token in memory. It is written only under the object lock, and volatile
     * lets onData2 read it without the lock.
     */
    private volatile TokenCache cache;
    /**
     * Callbacks waiting for the fetch in progress; a non-empty list means a fetch has already been
     * started.
     */
    private final List<DataCallback2<ITokenProvider.Token>> callbacks = new ArrayList<>(4);
    /**
     * Only ever switched from false to true in this class, so the persisted cache is consulted
     * only by the first fetch of each instance.
     */
    private final AtomicBoolean fetching = new AtomicBoolean(false);

    /**
     * Both hold ids returned by stats.startTrace and are passed back when the matching trace ends.
     */
    private volatile long fetchStartTime = 0L;
    private volatile long netFetchStartTime = 0L;

    public TokenProviderProxy(EnvConfig env, ITokenProvider provider, TraceReporter stats) {
        this.env = env;
        this.provider = provider;
        this.stats = stats;
    }

    private boolean loadCachedToken() {
        TokenCache cacheInPref = TokenCache.load(env);
        // An invalid persisted entry also goes to the clear step below, so a stale entry is never
        // read twice.
        if (cacheInPref != null && cacheInPref.isValid()) {
            LogDelegate.debug(TAG, "token缓存有效 %s", cacheInPref);
            // 直接返回缓存的 token
            stats.endTraceById(fetchStartTime, ModuleInfo2.MODULE_NAME, EventNames.FETCH_TOKEN_SUCCESS);
            ITokenProvider.Token token = cacheInPref.getToken();
            List<DataCallback2<ITokenProvider.Token>> cache;
            // Publishes the cache and snapshots the queue in one step, so a concurrent fetchToken
            // either sees the cache or lands in the snapshot.
            synchronized (TokenProviderProxy.this) {
                this.cache = cacheInPref;
                cache = new ArrayList<>(this.callbacks);
                callbacks.clear();
            }
            for (DataCallback2<ITokenProvider.Token> callback2 : cache) {
                callback2.onData2(token);
            }
            return true;
        }
        LogDelegate.debug(TAG, "token缓存无效");
        // 本地缓存无效，清除缓存
        TokenCache.clearCache(env);
        return false;
    }


    @Override
    public void onError2(int code, String errorMsg, Object... args) {
        LogDelegate.debug(TAG, "获取外部token失败 onError() called with: code = [ %d ], errorMsg = [ %s ]", code, errorMsg);
        // Both traces are ended, because an error here closes the overall fetch as well as the
        // provider request.
        stats.endTraceWithError(fetchStartTime, ModuleInfo2.MODULE_NAME, EventNames.FETCH_TOKEN_FAIL, code, errorMsg);
        stats.endTraceWithError(netFetchStartTime, ModuleInfo2.MODULE_NAME, EventNames.FETCH_TOKEN_NET_FAIL, code, errorMsg);
        List<DataCallback2<ITokenProvider.Token>> cache;
        synchronized (TokenProviderProxy.this) {
            cache = new ArrayList<>(this.callbacks);
            callbacks.clear();
        }
        for (DataCallback2<ITokenProvider.Token> callback2 : cache) {
            callback2.onError2(code, errorMsg);
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        // Drops only the in-memory token, so the next fetchToken queues and fetches again; the
        // persisted entry is left in place.
        synchronized (this) {
            cache = null;
        }
    }

    @Override
    public void onData2(ITokenProvider.Token data) {
        if (data == null) {
            // A null token is reported to waiting callers as TOKEN_FAILURE with a localized
            // message.
            onError2(ResultCodes.TokenCodes.TOKEN_FAILURE, env.getString(Resources2.StringIds.null_token));
            return;
        }
        LogDelegate.debug(TAG, "获取外部token成功 onData() called with: token = [ %s ]", data);
        stats.endTraceById(fetchStartTime, ModuleInfo2.MODULE_NAME, EventNames.FETCH_TOKEN_SUCCESS);
        stats.endTraceById(netFetchStartTime, ModuleInfo2.MODULE_NAME, EventNames.FETCH_TOKEN_NET_SUCCESS);

        TokenCache newCache = null;
        // If the provider returns the same token text as the cached one, the event is reported and
        // the persisted entry is wiped. In that case newCache stays null, so callers still receive
        // this token but the next fetchToken fetches again.
        if (cache != null && TextUtils.equals(cache.getToken().token, data.token)) {
            stats.report(ModuleInfo2.MODULE_NAME, EventNames.DUPLICATE_TOKEN, RecyclableMapImp.obtain().put2(ParamKeys.MESSAGE, data.token));
            TokenCache.clearCache(env);
        } else {
            newCache = TokenCache.fromToken(data);
            TokenCache.save(env, newCache);
        }

        List<DataCallback2<ITokenProvider.Token>> cache;

        synchronized (TokenProviderProxy.this) {
            // Set even when null, as in the duplicate case, so the in-memory cache never keeps a
            // token the provider repeated.
            this.cache = newCache;
            cache = new ArrayList<>(this.callbacks);
            callbacks.clear();
        }
        for (DataCallback2<ITokenProvider.Token> callback2 : cache) {
            callback2.onData2(data);
        }
    }


    @Override
    public void fetchToken(final DataCallback2<ITokenProvider.Token> callback) {
        boolean needFetch = false;
        ITokenProvider.Token cache = null;
        synchronized (this) {
            if (this.cache == null || this.cache.isExpired()) {
                // Only the first queued caller starts a fetch; later callers simply wait in the
                // list for the same result.
                needFetch = this.callbacks.isEmpty();
                this.callbacks.add(callback);
            } else {
                cache = this.cache.getToken();
            }
        }
        // The cache hit is recorded as an immediately completed trace, so every request emits a
        // start and success pair.
        if (cache != null) {
            fetchStartTime = stats.startTrace(ModuleInfo2.MODULE_NAME, EventNames.FETCH_TOKEN_START);
            stats.endTraceById(fetchStartTime, ModuleInfo2.MODULE_NAME, EventNames.FETCH_TOKEN_SUCCESS);
            callback.onData2(cache);
        } else if (needFetch) {
            fetchStartTime = stats.startTrace(ModuleInfo2.MODULE_NAME, EventNames.FETCH_TOKEN_START);
            if (fetching.compareAndSet(false, true)) {
                // A valid persisted token has already been delivered to the queue, including this
                // caller's callback, so no network fetch is needed.
                if (loadCachedToken()) {
                    return;
                }
            }
            LogDelegate.debug(TAG, "向外部请求token");
            netFetchStartTime = stats.startTrace(ModuleInfo2.MODULE_NAME, EventNames.FETCH_TOKEN_NET_START);
            // The provider call runs off the calling thread, and its result comes back through
            // onData2 or onError2.
            executor.execute(this);
        }
    }

    @Override
    public void run() {
        provider.fetchToken(this);
    }
}
