// Stand-in for AliVFS's com.taobao.alivfssdk.cache.AVFSCacheManager (not served by any registry):
// one file cache per module, in a folder under the application's cache directory.
package com.taobao.alivfssdk.cache;

import android.app.ActivityThread;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AVFSCacheManager {
    private static final AVFSCacheManager INSTANCE = new AVFSCacheManager();

    private final Map<String, AVFSCache> caches = new HashMap<>();

    public static AVFSCacheManager getInstance() {
        return INSTANCE;
    }

    /** The module's cache, or null while there is no application to hold it. */
    public synchronized AVFSCache cacheForModule(String module) {
        AVFSCache cache = caches.get(module);
        if (cache == null && ActivityThread.currentApplication() != null) {
            cache = new AVFSCache(new File(new File(ActivityThread.currentApplication().getCacheDir(), "alivfs"), module));
            caches.put(module, cache);
        }
        return cache;
    }

    public synchronized void removeCacheForModule(String module) {
        AVFSCache cache = cacheForModule(module);
        if (cache != null) {
            cache.getFileCache().removeAllObject();
        }
        caches.remove(module);
    }
}
