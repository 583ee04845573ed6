/*
 * Stores, fetches and deletes RpcCache objects in AVFS cache modules, keyed by the MD5 hex of the
 * caller's cache key. Each module name is a fixed prefix plus the caller's module name, and the
 * shared instance is reached through getInstance. Every operation resolves the module through
 * AVFSCacheManager and then picks the SQLite or the file store from RemoteConfig at that moment.
 * An entry written under one setting is therefore found again only while the same setting holds.
 * Failures are logged and turned into null or false rather than thrown, and get, put and the keyed
 * remove log their time cost at debug level.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.cache;

import android.text.TextUtils;

import anetwork.network.cache.RpcCache;

import com.taobao.alivfssdk.cache.AVFSCache;
import com.taobao.alivfssdk.cache.AVFSCacheManager;

import java.security.MessageDigest;

import mtopsdk.common.util.RemoteConfig;
import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;

/**
 * Wrapper for AVFS ApiCache
 */
public class NGAVFSApiCache {

    private static final String TAG = "NGNetwork.AVFSApiCache";
    private final static String CACHE_PREFIX = "ng_network_api_cache_";

    /**
     * Turns a cache key into the 32-character lowercase hex MD5 of its UTF-8 bytes, so a key of
     * any length maps to a fixed-size store key. A null or blank key comes back unchanged, and a
     * digest failure is logged and yields null.
     */
    private String getMd5(String source) {
        if (StringUtils.isBlank(source)) {
            return source;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source.getBytes("utf-8"));
            byte[] digestBytes = md.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < digestBytes.length; i++) {
                // Masking with 0xFF keeps negative bytes positive. A byte of 0x0A gives "a", which
                // the loop pads to "0a", so each byte adds exactly two characters.
                String shaHex = Integer.toHexString(digestBytes[i] & 0xFF);
                while (shaHex.length() < 2) {
                    shaHex = 0 + shaHex;
                }
                md5StrBuff.append(shaHex);
            }
            return md5StrBuff.toString();
        } catch (Exception e) {
            TBSdkLog.e(TAG, "[getMd5] compute md5 value failed for source str=" + source, e);
        }
        return null;
    }

    /**
     * check need degrade to use sqlite
     *
     * @return true if degrade to use sqlite otherwise false
     */
    private boolean isDegradeToSQLite() {
        // Read on every call rather than kept, so a remote change to the flag switches the store
        // used by the next operation.
        return RemoteConfig.getInstance().degradeToSQLite;
    }

    /**
     * Holder idiom: INSTANCE is created when SingleHolder is first initialized, which the JVM does
     * once and thread-safely on the first call here.
     */
    public static NGAVFSApiCache getInstance() {
        return SingleHolder.INSTANCE;
    }

    public static class SingleHolder {
        private static final NGAVFSApiCache INSTANCE = new NGAVFSApiCache();

        private SingleHolder() {
        }
    }

    private NGAVFSApiCache() {
    }

    /**
     * Maps "feed" to "ng_network_api_cache_feed". A null or empty name yields the bare prefix, so
     * all unnamed callers share one module.
     */
    private String getModule(String moduleName) {
        return !TextUtils.isEmpty(moduleName) ? CACHE_PREFIX + moduleName : CACHE_PREFIX;
    }

    /**
     * Returns null when the module cannot be obtained, nothing is stored, or anything throws. This
     * includes a stored object that is not an RpcCache, because the cast sits inside the try.
     */
    public RpcCache get(String cacheKey, String moduleName) {
        long starTime = System.currentTimeMillis();
        RpcCache rpcCache = null;
        String md5key = null;
        try {
            String module = getModule(moduleName);
            AVFSCache rpcCacheModule = AVFSCacheManager.getInstance().cacheForModule(module);
            if (rpcCacheModule != null) {
                md5key = this.getMd5(cacheKey);
                if (isDegradeToSQLite()) {
                    rpcCache = (RpcCache) rpcCacheModule.getSQLiteCache().objectForKey(md5key);
                } else {
                    rpcCache = (RpcCache) rpcCacheModule.getFileCache().objectForKey(md5key);
                }
            }
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "[get] get cache failed!ModuleName=" + moduleName + " cacheKey=" + cacheKey, e);
        }
        if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
            TBSdkLog.d(TAG,
                new StringBuilder(64).append("[get] get RpcCache result=").append(rpcCache != null).append(" ,time cost(ms):").append(System.currentTimeMillis() - starTime).append(",cacheKey=")
                    .append(cacheKey).append(",md5key=").append(md5key).append(",cacheBlockName=").append(moduleName).toString());
        }
        return rpcCache;
    }

    /**
     * Returns the store's own success flag. False also covers a missing module and any thrown
     * error. Arguments are key first, then module, the same order as get.
     */
    public boolean put(String cacheKey, String moduleName, RpcCache cacheData) {
        long startTime = System.currentTimeMillis();
        String md5key = null;
        boolean isSucc = false;
        try {
            String module = getModule(moduleName);
            AVFSCache rpcCacheModule = AVFSCacheManager.getInstance().cacheForModule(module);
            if (rpcCacheModule != null) {
                md5key = this.getMd5(cacheKey);
                if (isDegradeToSQLite()) {
                    isSucc = rpcCacheModule.getSQLiteCache().setObjectForKey(md5key, cacheData);
                } else {
                    isSucc = rpcCacheModule.getFileCache().setObjectForKey(md5key, cacheData);
                }

            }
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "[put] put RpcCache failed!ModuleName=" + moduleName + " cacheKey=" + cacheKey, e);
        }
        if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
            TBSdkLog.d(TAG,
                new StringBuilder(64).append("[put]put RpcCache result=").append(isSucc).append(" ,time cost(ms):").append(System.currentTimeMillis() - startTime).append(",cacheKey=").append(cacheKey)
                    .append(",md5key=").append(md5key).append(",cacheBlockName=").append(moduleName).toString());
        }
        return isSucc;
    }

    /**
     * Unlike get and put, this overload takes the module name before the cache key, so swapped
     * arguments address a different module and key.
     */
    public boolean remove(String moduleName, String cacheKey) {
        long startTime = System.currentTimeMillis();
        String md5key = null;
        boolean isSucc = false;
        try {
            String module = getModule(moduleName);
            AVFSCache rpcCacheModule = AVFSCacheManager.getInstance().cacheForModule(module);
            if (rpcCacheModule != null) {
                md5key = this.getMd5(cacheKey);
                if (isDegradeToSQLite()) {
                    isSucc = rpcCacheModule.getSQLiteCache().removeObjectForKey(md5key);
                } else {
                    isSucc = rpcCacheModule.getFileCache().removeObjectForKey(md5key);
                }
            }
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "remove cache failed! ModuleName=" + moduleName + " cacheKey=" + cacheKey, e);
        }
        if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
            TBSdkLog.d(TAG,
                new StringBuilder(64).append("[remove]remove cache result=").append(isSucc).append(" ,time cost(ms):").append(System.currentTimeMillis() - startTime).append(",cacheKey=")
                    .append(cacheKey).append(",md5key=").append(md5key).append(",cacheBlockName=").append(moduleName).toString());
        }
        return isSucc;
    }

    /**
     * Clears every object in the module, but only in the store the flag selects now. Entries in
     * the other store stay in place.
     */
    public boolean remove(String moduleName) {
        try {
            String module = getModule(moduleName);
            AVFSCache rpcCacheModule = AVFSCacheManager.getInstance().cacheForModule(module);
            if (rpcCacheModule != null) {
                if (isDegradeToSQLite()) {
                    return rpcCacheModule.getSQLiteCache().removeAllObject();
                } else {
                    return rpcCacheModule.getFileCache().removeAllObject();
                }
            }
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "remove all cache for module failed! ModuleName=" + moduleName, e);
        }
        return false;
    }

    /**
     * Asks the manager to drop the whole module rather than only its contents. Returns true
     * whenever that call does not throw.
     */
    public boolean uninstall(String moduleName) {
        try {
            String module = getModule(moduleName);
            AVFSCacheManager.getInstance().removeCacheForModule(module);
            return true;
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "uninstall cache failed! ModuleName=" + moduleName, e);
        }
        return false;
    }
}
