/*
 * Linear searches over every known split info, each returning the first entry whose targets or
 * services list contains the class name, or null if none does.
 */
package com.r2.diablo.middleware.core.splitload;

import android.content.Context;

import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfo;
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfoManagerService;

/**
 * Finds the split that holds a class.
 */
public final class SplitLibraryLoaderHelper {
    private SplitLibraryLoaderHelper() {
    }

    public static SplitInfo findSplitInfoByTarget(Context context, String className) {
        // When two splits list the same class, whichever the backing map yields first wins, and
        // that map has no fixed iteration order.
        for (SplitInfo info : SplitInfoManagerService.getInstance().getAllSplitInfos()) {
            if (info.getTargets().contains(className)) return info;
        }
        return null;
    }

    public static SplitInfo findSplitInfoByAppBundleService(Context context, String className) {
        for (SplitInfo info : SplitInfoManagerService.getInstance().getAllSplitInfos()) {
            if (info.getServices().contains(className)) return info;
        }
        return null;
    }
}
