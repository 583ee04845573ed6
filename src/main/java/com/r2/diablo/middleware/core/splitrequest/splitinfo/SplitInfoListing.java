/*
 * A copy made by getAppCurrSplitInfo, so later updates do not change it. A split whose entry had
 * no "version" maps to an empty string.
 */
package com.r2.diablo.middleware.core.splitrequest.splitinfo;

import java.util.Map;

/**
 * The splits the app has now, each name with its version (the "version" of its split info entry).
 */
public class SplitInfoListing {
    private final Map<String, String> splitInfoVersion;

    SplitInfoListing(Map<String, String> splitInfoVersion) {
        this.splitInfoVersion = splitInfoVersion;
    }

    public Map<String, String> getSplitInfoVersion() {
        return splitInfoVersion;
    }
}
