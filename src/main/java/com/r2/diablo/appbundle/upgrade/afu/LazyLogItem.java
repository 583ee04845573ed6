/*
 * Pairs a business name with a statistic map held until the data layer is ready.
 */
package com.r2.diablo.appbundle.upgrade.afu;

import java.util.Map;

public class LazyLogItem {
    public String business;
    public Map<String, String> statMap;

    public LazyLogItem(String business, Map<String, String> statMap) {
        this.business = business;
        this.statMap = statMap;
    }
}
