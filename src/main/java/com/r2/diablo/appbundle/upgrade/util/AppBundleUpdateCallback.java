/*
 * Callback that receives either the resulting list of SplitInfo entries or a failure code and
 * message.
 */
package com.r2.diablo.appbundle.upgrade.util;

import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfo;

import java.util.List;

public interface AppBundleUpdateCallback {

    void onSuccess(List<SplitInfo> splitInfoList);

    void onFailure(String code, String msg);
}
