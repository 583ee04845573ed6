/*
 * Route interceptor that checks whether a navigation target class lives in a dynamic feature split
 * before letting the jump continue. intercept resolves the target to a split name through
 * getDynamicFeatureName. Targets with no split pass straight through. Targets in an installed
 * split pass through tagged with the split name. Targets in a missing split start an install, and
 * a tagged copy of the action is re-issued once the install reports success.
 */
package com.r2.diablo.appbundle;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.r2.diablo.arch.component.navigation.Navigation;
import com.r2.diablo.arch.component.navigation.NavigationActionCallback;
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.middleware.core.splitload.SplitLibraryLoaderHelper;
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfo;
import com.r2.diablo.middleware.installer.DynamicFeatureInstallerEvent;
import com.r2.diablo.middleware.installer.DynamicFeatureUtils;

public class AabNavigationCheckInterceptor implements Navigation.Interceptor {
	private static final String TAG = "AabNavigation";

	/**
	 * Looks up the split that declares the target class. It returns an empty string rather than
	 * null when none is found, and intercept treats that as an ordinary, non-feature target.
	 */
	private String getDynamicFeatureName(String target) {
		SplitInfo info = SplitLibraryLoaderHelper.findSplitInfoByTarget(DiablobaseApp.getInstance().getApplicationContext(), target);
		if (info != null) {
			return info.getSplitName();
		} else {
			L.e(TAG + "==>Nav to can not find Bundle with target " + target);
			return "";
		}
	}

	@Override
	public boolean intercept(Chain chain, @Nullable NavigationActionCallback callback) {
		Navigation.Action action = chain.action();

		String dynamicFeatureName = getDynamicFeatureName(action.targetClassName);
		if (!TextUtils.isEmpty(dynamicFeatureName)) {
			L.d(TAG + "==>Nav to " + action.targetClassName + " of Dynamic Feature:" + dynamicFeatureName);
			if (DynamicFeatureUtils.isInstallFeature(dynamicFeatureName)) {
				L.d(TAG + "==>Nav to isInstallFeature=true");
				action.addStringParam("diablo_dynamic_feature", dynamicFeatureName);
				return chain.proceed(action, callback);
			} else {
				// The method returns true below without calling proceed, so the original chain
				// stops here. This copy, tagged with the split name, is the action that
				// Navigation.jumpTo replays after a successful install. If the install fails,
				// nothing is navigated.
				final Navigation.Action newAction = chain.action().copy();
				newAction.addStringParam("diablo_dynamic_feature", dynamicFeatureName);
				DynamicFeatureUtils.startInstallFeature(dynamicFeatureName, false, new IResultListener() {
					@Override
					public void onResult(Bundle bundle) {
						if (null != bundle && bundle.containsKey("installResult")) {
							DynamicFeatureInstallerEvent installEvent = (DynamicFeatureInstallerEvent) bundle.getSerializable("installResult");
							if (installEvent != null && installEvent.isSuccess()) {
								Navigation.jumpTo(newAction, false);
								L.e(TAG + "==>Nav to 安装Bundle成功,继续路由");
								return;
							}
						} else if (null != bundle && !bundle.containsKey("installResult")) {
							L.e(TAG + "==>网络状态无法下载bundle=");
						}
						L.e(TAG + "==>Nav to 安装Bundle失败=");
					}
				});
				return true;
			}
		} else {
			return chain.proceed(action, callback);
		}
	}

}
