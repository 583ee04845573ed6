/*
 * Static lookups on a FragmentManager. The topmost BaseFragment is found either by walking back
 * stack entries from newest to oldest and resolving each name as a fragment tag, or by scanning
 * getFragments() from the end. A separate index lookup into getFragments() returns null when the
 * index is out of range.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class FragmentHelper {

	/**
	 * 获取backStack中最上层Fragment
	 * 
	 * @param fragmentManager
	 * @return
	 */
	public static BaseFragment getBackStackTopFragment(FragmentManager fragmentManager) {
		int count = fragmentManager.getBackStackEntryCount();
		// Newest entry first; entries whose name resolves to no BaseFragment are skipped, and the
		// result is null if none match.
		for (int i = count - 1; i >= 0; i--) {
			FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);
			Fragment fragment = fragmentManager.findFragmentByTag(backStackEntry.getName());
			if (fragment instanceof BaseFragment) {
				return (BaseFragment) fragment;
			}
		}
		return null;
	}

	/**
	 * 根据索引值获取回退栈的Fragment
	 * 
	 * @param fragmentManager
	 * @param backStactIndex
	 * @return
	 */
	public static Fragment getBackStactFragmentByIndex(FragmentManager fragmentManager, int backStactIndex) {
		// The index points into getFragments(), not into the back stack entries; for example,
		// index 2 with two fragments returns null.
		if (backStactIndex < 0) {
			return null;
		}
		List<Fragment> list = fragmentManager.getFragments();
		if (backStactIndex >= list.size()) {
			return null;
		}
		return list.get(backStactIndex);
	}

	/**
	 * 获取最外层的BaseFragment
	 * 
	 * @param fragmentManager
	 * @return
	 */
	public static BaseFragment getTopBaseFragment(FragmentManager fragmentManager) {
		List<Fragment> list = fragmentManager.getFragments();
		int count = list.size();
		// Scans from the end of the list and returns null when it holds no BaseFragment.
		for (int i = count - 1; i >= 0; i--) {
			Fragment fragment = list.get(i);
			if (fragment instanceof BaseFragment) {
				return (BaseFragment) fragment;
			}
		}
		return null;
	}

}
