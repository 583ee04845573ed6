/*
 * Hands out the download library's shared manager after pointing it at the given URL proxy.
 */
package com.r2.diablo.base.downloader;

import cn.uc.downloadlib.IUCDownloadManager;
import cn.uc.downloadlib.logic.UCDownloadManagerImpl;

import com.r2.diablo.base.downloader.core.URLProxy;

/** The app's door to the download library. */
public class DownloadUtil {

    /** The one download manager, with its urls mapped through the proxy. */
    public static IUCDownloadManager getDownloader(URLProxy proxy) {
        UCDownloadManagerImpl manager = UCDownloadManagerImpl.getInstance();
        // The manager is one shared instance, so this also replaces the proxy for every earlier
        // caller.
        manager.setURLProxy(proxy);
        return manager;
    }
}
