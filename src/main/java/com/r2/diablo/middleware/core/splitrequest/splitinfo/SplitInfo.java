/*
 * Immutable record built by SplitInfoManagerService.update in the same package, since the
 * constructor is package-private. Its lists are empty, never null, when the JSON omits them.
 */
package com.r2.diablo.middleware.core.splitrequest.splitinfo;

import android.content.Context;

import java.util.List;

/**
 * One split from the split info: its name, APK url and size, the Application class it runs, the
 * splits it needs, and the classes (pages, services) it holds.
 */
public final class SplitInfo {
    private final String splitName;
    /**
     * Already resolved against the url the split info came from, so it is absolute.
     */
    private final String url;
    /**
     * Read with fastjson's getLongValue, so a missing "size" becomes 0.
     */
    private final long size;
    /**
     * AABExtension loads this class and casts it to AabApplication. When it is null, AABExtension
     * creates no application for the split.
     */
    private final String applicationName;
    private final List<String> dependencies;
    private final List<String> targets;
    private final List<String> services;

    SplitInfo(String splitName, String url, long size, String applicationName, List<String> dependencies,
              List<String> targets, List<String> services) {
        this.splitName = splitName;
        this.url = url;
        this.size = size;
        this.applicationName = applicationName;
        this.dependencies = dependencies;
        this.targets = targets;
        this.services = services;
    }

    public String getSplitName() {
        return splitName;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public List<String> getDependencies() {
        return dependencies;
    }

    public List<String> getTargets() {
        return targets;
    }

    public List<String> getServices() {
        return services;
    }

    /**
     * Returns the declared size whatever the context.
     */
    public long getApkTotalSize(Context context) {
        return size;
    }
}
