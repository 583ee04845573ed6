/*
 * Callback contract keyed by API name whose methods return a Boolean-Response pair, a Response, or
 * a block flag.
 */
package com.brivovia.pre.lib.network.ok;

import android.util.Pair;

public interface IBusinessAdapter {

    Pair<Boolean, Response> doNetworkPostBeMock(String apiName, String serverHost, byte[] body);

    Response mockApiSucceed(String mCacheApiName);

    Response mockApiFailed(String mCacheApiName);

    boolean isBlockApi(String apiName);
}
