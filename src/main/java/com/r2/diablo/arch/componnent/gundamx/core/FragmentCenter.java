/*
 * Creates fragments from class names by reflection and places them in an activity. When the chosen
 * activity is a resumed, non-finishing BaseActivity whose class matches the fragment's host, or
 * the fragment has no host, the fragment is pushed directly. Otherwise the fragment waits in a
 * static cache keyed by its name while the host activity is started with that name under "ftag";
 * popCacheFragment takes it out. Dialog classes go to the current BaseActivity's
 * showDialogFragment. setEnv must be called before anything is started.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.r2.diablo.arch.library.base.util.ActivityUtil;
import com.r2.diablo.arch.componnent.gundamx.core.tools.ReflectHelper;

import java.util.HashMap;

public class FragmentCenter {
	private Environment mEnv;
	private static final String TAG = "FragmentCenter";
	/**
	 * Static and keyed by fragment name; an entry stays until popCacheFragment removes it, and a
	 * later fragment with the same name replaces it.
	 */
	private static HashMap<String, BaseFragment> gSwitchCache = new HashMap<String, BaseFragment>(2);
	private static FragmentCenter sInstance = null;

	public FragmentCenter() {
		// getInstance returns the FragmentCenter constructed last, or null before any has been
		// constructed.
		sInstance = this;
	}

	public void startFragmentWithFlag(final String clzFragment, Bundle bundle, int flags) {
		BaseFragment fragment = loadFragment(clzFragment);
		if (fragment == null) {
			return;
		}
		fragment.setEnvironment(mEnv);
		if (bundle != null)
			fragment.setBundleArguments(bundle);
		fragment.hideKeyboard();
		// The animation is set only when the key is present; otherwise the fragment keeps its own
		// default, unlike startFragmentForResult, which falls back to the global setting.
		if (bundle != null && bundle.containsKey("extra_ba_anim")) {
			boolean needAnim = bundle.getBoolean("extra_ba_anim");
			fragment.setUseAnim(needAnim);
		}
		Activity activity = mEnv.getCurrentActivity();
		pushFragmentWithFlag(activity, fragment, flags);
	}

	public BaseDialogFragment loadDialogFragment(String clzFragment) {
		if (TextUtils.isEmpty(clzFragment)) {
			return null;
		}

		// The cast throws ClassCastException if the loaded object is not a BaseDialogFragment.
		BaseDialogFragment fragment = (BaseDialogFragment) ReflectHelper.loadClass(clzFragment);
		if (fragment != null) {
			fragment.setEnvironment(mEnv);
		}
		return fragment;
	}

	public BaseFragment loadFragment(String clzFragment) {
		if (TextUtils.isEmpty(clzFragment)) {
			return null;
		}

		BaseFragment fragment = (BaseFragment) ReflectHelper.loadClass(clzFragment);
		if (fragment != null) {
			fragment.setEnvironment(mEnv);
		}
		return fragment;
	}

	public void setEnv(Environment env) {
		mEnv = env;
	}

	public void startDialogFragment(String clzFragment, Bundle bundle,
			IResultListener listener) {
		// A dialog needs a BaseActivity to host it; otherwise the request is dropped without
		// notice.
		if(!(mEnv.getCurrentActivity() instanceof BaseActivity)) {
			return;
		}
		BaseDialogFragment fragment = loadDialogFragment(clzFragment);
		if (fragment == null) {
			return;
		}
		fragment.setEnvironment(mEnv);
		if (bundle != null)
			fragment.setBundleArguments(bundle);
		fragment.setResultListener(listener);
		((BaseActivity)mEnv.getCurrentActivity()).showDialogFragment(fragment);
	}

	public void startFragmentForResult(String clzFragment, Bundle bundle, IResultListener listener) {
		// A page that is a dialog (a route may name one) is shown as a dialog.
		try {
			// Class.forName throws NullPointerException for a null name. Both that and an unknown
			// class fall through to the fragment path, where loadFragment returns null for an
			// empty name.
			if (BaseDialogFragment.class.isAssignableFrom(Class.forName(clzFragment))) {
				startDialogFragment(clzFragment, bundle, listener);
				return;
			}
		} catch (ClassNotFoundException | NullPointerException ignored) {
		}
		BaseFragment baseFragment = mEnv.loadFragment(clzFragment);
		if (baseFragment == null) {
			return;
		}
		baseFragment.setEnvironment(mEnv);
		if (bundle != null)
			baseFragment.setBundleArguments(bundle);
		baseFragment.setResultListener(listener);
		baseFragment.hideKeyboard();

		int launcherMode = 0;
		if (bundle != null) {
			// The bundle's extra_ba_anim wins, and the global animation setting applies when it is
			// absent. extra_ba_mode carries launch bits such as 8 from startFragmentWithPop.
			boolean needAnim = bundle.getBoolean("extra_ba_anim",
					FrameworkFacade.getInstance().getConfig().isOpenGlobalAnim());
			baseFragment.setUseAnim(needAnim);
			launcherMode = bundle.getInt("extra_ba_mode", 0);
		} else {
			baseFragment.setUseAnim(FrameworkFacade.getInstance().getConfig().isOpenGlobalAnim());
		}

		// Prefers the top activity found by reflection and falls back to the Environment's current
		// activity when that is null.
		Activity topActivity = ActivityUtil.getTopActivityByReflection(mEnv.getApplicationContext());
		LOG.i(TAG, "Top Activity = " + topActivity);
		pushFragment((topActivity == null ? mEnv.getCurrentActivity() : topActivity), baseFragment, launcherMode);

	}

	public static FragmentCenter getInstance() {
		return sInstance;
	}

    private void pushFragment(Activity currActivity, BaseFragment fragment, int launcherMode) {
		Class<?> hostActivity = fragment.getHostActivity();

		if (checkActivityAvailable(currActivity)) {
			// A fragment with no host, or whose host is the current activity's class, is pushed in
			// place.
			if (hostActivity == null || currActivity.getClass() == hostActivity) {
				((BaseActivity)currActivity).pushFragment(fragment, launcherMode);
			} else {
				// The Intent carries only the fragment's name, while the fragment itself waits in
				// gSwitchCache until it is popped.
				fragment.setUserActivityAnim(true);
				gSwitchCache.put(fragment.getName(), fragment);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(currActivity, hostActivity);
				intent.putExtra("ftag", fragment.getName());
				intent.putExtra("launcherMode", launcherMode);

				currActivity.startActivity(intent);
				if (fragment.isUseAnim()) {
					currActivity.overridePendingTransition(fragment.mEnterAnimRes, fragment.mExitAnimRes);
				} else {
					currActivity.overridePendingTransition(0, 0);
				}
			}
		} else {

			// With no usable activity, the host (or else the configured default host) is started
			// from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
			if (hostActivity != null) {
				gSwitchCache.put(fragment.getName(), fragment);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(mEnv.getApplicationContext(), hostActivity);
				intent.putExtra("ftag", fragment.getName());
				intent.putExtra("launcherMode", launcherMode);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mEnv.getApplicationContext().startActivity(intent);
			} else if (FrameworkFacade.getInstance().getConfig().getDefaultHostActivity() != null) {
				gSwitchCache.put(fragment.getName(), fragment);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(mEnv.getApplicationContext(), FrameworkFacade.getInstance().getConfig()
						.getDefaultHostActivity());
				intent.putExtra("ftag", fragment.getName());
				intent.putExtra("launcherMode", launcherMode);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mEnv.getApplicationContext().startActivity(intent);
			} else {
				// Without a usable activity, a host or a default host, there is nowhere to show
				// the fragment.
				throw new RuntimeException(
						"Framework can't handle startFragment: baseActivity == null && hostActivity == null, fragment name = "
								+ fragment.getName());
			}
		}
	}

	/**
	 * Removes the entry as it returns it, so each cached fragment can be taken once; returns null
	 * if the name is absent.
	 */
	public static BaseFragment popCacheFragment(String fragmentName) {
		return gSwitchCache.remove(fragmentName);
	}

	private boolean checkActivityAvailable(Activity currActivity) {
		// 1、本地的Activity
		// 2、BaseActivity没有处于onPause状态
		return currActivity != null && !currActivity.isFinishing() && currActivity instanceof BaseActivity
				&& ((BaseActivity) currActivity).isPerformResumed();
	}

	private void pushFragmentWithFlag(Activity currActivity, BaseFragment fragment, int flags) {
		// Unlike pushFragment, this always starts an activity through an Intent, even when the
		// current activity could host the fragment.
		Class<?> hostActivity = fragment.getHostActivity();
		// With no current activity, the host, else the default host, starts from the application
		// context in a new task, as in startFragmentForResult.
		Class<?> clazz = hostActivity != null ? hostActivity : currActivity != null ? currActivity.getClass()
				: FrameworkFacade.getInstance().getConfig().getDefaultHostActivity();
		Context context = currActivity != null ? currActivity : mEnv.getApplicationContext();

		gSwitchCache.put(fragment.getName(), fragment);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(context, clazz);
		// Here ftag is a String[] and launcherMode an int[] holding 0, not the single values
		// pushFragment puts; the flags carry the launch behaviour instead.
		intent.putExtra("ftag", new String[] { fragment.getName() });
		intent.putExtra("launcherMode", new int[] { 0 });
		// FLAG_ACTIVITY_NEW_TASK is added only when starting from the application context.
		intent.setFlags(currActivity != null ? flags : flags | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

}
