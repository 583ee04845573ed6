/*
 * Holds a raw, untyped Map of split data in a final field and returns it as given.
 */
package com.r2.diablo.appbundle.upgrade.model;

import java.util.Map;

public class MetaDataSplitsInfo {

    private final Map splitsMap;

    public MetaDataSplitsInfo(Map splitsMap) {
        this.splitsMap = splitsMap;
    }

    public Map getSplitsMap() {
        return splitsMap;
    }
}
