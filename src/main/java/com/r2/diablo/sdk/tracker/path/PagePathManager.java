/*
 * Singleton that tracks the current page and remembers, for each registered page, the page that
 * was current when it was registered, forming a back chain. A page must be registered with
 * addPageRecord before setCurrentPagePath accepts it, and setting it notifies the listeners.
 * removePageRecord and disableCurrentPagePath move the current page back along the chain. Every
 * mutating method ignores pages whose name is null or empty. pathRecord is a plain HashMap, which
 * is why these methods are marked for the UI thread.
 */
package com.r2.diablo.sdk.tracker.path;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PagePathManager {

    /**
     * pagePath 到前面一个 pagePath的映射, 可以根据一个 PagePath 找到他前面的 PagePath
     */
    private final Map<PagePath, PagePath> pathRecord = new HashMap<>();
    /**
     * Copy-on-write, so listeners may be added or removed while a notification loop is iterating.
     */
    private final CopyOnWriteArrayList<PagePathChangedListener> pathChangedListeners = new CopyOnWriteArrayList<>();
    private PagePath currentPagePath;

    /**
     * The first page ever made current; it is never reset and serves as the predecessor for pages
     * registered while there is no current page.
     */
    private PagePath basePagePath;

    public static PagePathManager getInstance() {
        return Loader.INSTANCE;
    }

    private boolean isValidPagePath(@NonNull PagePath pagePath) {
        // Also guards against null despite the annotation.
        return (pagePath != null && !TextUtils.isEmpty(pagePath.getPageName()));
    }

    public void addPagePathChangedListener(PagePathChangedListener listener) {
        if (listener != null) {
            this.pathChangedListeners.add(listener);
        }
    }

    @UiThread
    public void addPageRecord(@NonNull PagePath pagePath) {
        if (isValidPagePath(pagePath)) {
            if (currentPagePath == null) {
                // For example, after page A is set current and then removed, the current page is
                // null; registering B then records A as its predecessor. Registering a page again
                // overwrites its stored predecessor.
                pathRecord.put(pagePath, basePagePath);
            } else {
                pathRecord.put(pagePath, currentPagePath);
            }
        }
    }

    @UiThread
    public void disableCurrentPagePath(PagePath pagePath) {
        // Acts only when the given page is current, and unlike removePageRecord it keeps the
        // page's record and leaves the current page unchanged if there is no predecessor.
        if (isValidPagePath(pagePath) && currentPagePath != null && currentPagePath.equals(pagePath)) {
            PagePath previousPage = getPreviousPage(currentPagePath);
            if (null != previousPage) {
                currentPagePath = previousPage;
            }
        }
    }

    @Nullable
    public PagePath findPagePath(String pageName) {
        // Linear scan in HashMap order, so if several pages share a name, any one of them may be
        // returned.
        for (PagePath pagePath : pathRecord.keySet()) {
            if (TextUtils.equals(pagePath.getPageName(), pageName)) {
                return pagePath;
            }
        }
        return null;
    }

    @Nullable
    public PagePath getCurrentPagePath() {
        return currentPagePath;
    }

    @Nullable
    @UiThread
    public PagePath getPreviousPage(PagePath pagePath) {
        return pathRecord.get(pagePath);
    }

    public void removePagePathChangedListener(PagePathChangedListener listener) {
        if (listener != null) {
            this.pathChangedListeners.remove(listener);
        }
    }

    @UiThread
    public void removePageRecord(@NonNull PagePath pagePath) {
        if (isValidPagePath(pagePath)) {
            // 先取出前一个页面，再删除记录
            PagePath previousPage = getPreviousPage(pagePath);
            pathRecord.remove(pagePath);
            if (pagePath.equals(currentPagePath)) {
                if (previousPage != null) {
                    currentPagePath = previousPage;
                } else {
                    currentPagePath = null;
                }
            }
        }
    }

    @UiThread
    public void setCurrentPagePath(PagePath pagePath) {
        // Listeners are notified on every accepted call, even if the same page is already current.
        if (isValidPagePath(pagePath) && pathRecord.containsKey(pagePath)) {
            this.currentPagePath = pagePath;
            if (basePagePath == null) {
                basePagePath = pagePath;
            }

            for (PagePathChangedListener pathChangedListener : pathChangedListeners) {
                pathChangedListener.pathChanged(currentPagePath);
            }
        }
    }

    private PagePathManager() {
    }

    /**
     * Holder class: INSTANCE is created when getInstance first touches Loader, and JVM class
     * initialization makes that happen once.
     */
    public static final class Loader {
        private static final PagePathManager INSTANCE = new PagePathManager();

        private Loader() {
        }
    }
}
