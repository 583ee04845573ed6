/*
 * AabFramework.upgradeAppSplits calls onStartInstall first, then either onUpdateSuccess with the
 * parsed splits or onError with code -1.
 */
package com.r2.diablo.middleware.core.splitinstall;

import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfo;

import java.util.List;

public interface SplitApkUpgradeCallback {
    void onError(int errorCode, String errorMessage);

    void onUpdateSuccess(List<SplitInfo> splitInfos);

    void onStartInstall(boolean update, String ignoreAfterApply);
}
