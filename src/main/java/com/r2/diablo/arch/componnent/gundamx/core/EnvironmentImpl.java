/*
 * Tracks activities per task and forwards fragment, dialog and notification calls to the
 * collaborators injected through its setters. Each task id maps to its own activity stack, and a
 * separate stack orders the task ids with the most recently pushed task on top. The current
 * activity is the top of that top task's stack. Fragment and dialog starts first ask the optional
 * interceptor, which may hold the start back; otherwise they go straight to FragmentCenter. The
 * activity-stack methods are synchronized on this instance, while the forwarding methods use their
 * fields without null checks, so the setters must run first.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.Iterator;
import java.util.Stack;

/**
 * A tool class for Fragment; can operate fragments by this.
 */
public final class EnvironmentImpl implements Environment {

	// key: taskid, value: activity stack in this task
	public SparseArray<Stack<Activity>> mTaskArray = new SparseArray<Stack<Activity>>();
	/**
	 * Holds each task id at most once, with the most recently pushed task on top, because
	 * pushToTaskIdStack removes an existing entry before pushing it again.
	 */
	public Stack<Integer> mTaskIdStack = new Stack<Integer>(); // only record
																// the main
																// task id;
	public Activity mCurrentActivity;
	public ResourceInterceptor mResourceInterceptor;
	public NotificationCenter mNotificationCenter;
	public FragmentCenter mFragmentCenter;
	public Context mApplicationContext;
	/**
	 * When this is null, every start call goes straight to FragmentCenter.
	 */
	public EnvironmentInterceptor mInterceptor;

	@Override
	public BaseFragment loadFragment(String clzName) {
		return mFragmentCenter.loadFragment(clzName);
	}

	@Override
	public BaseDialogFragment loadDialogFragment(String clzName) {
		return mFragmentCenter.loadDialogFragment(clzName);
	}

	@Override
	public Context getApplicationContext() {
		return mApplicationContext;
	}

	@Override
	public void setResourceInterceptor(ResourceInterceptor interceptor) {
		mResourceInterceptor = interceptor;
	}

	@Override
	public void installResources(Context base, Resources resources) {
		// With no interceptor set, the call does nothing.
		if (mResourceInterceptor != null) {
			mResourceInterceptor.installResource(base, resources);
		}
	}

	@Override
	public void reInitFragment(BaseFragment fragment) {
		// Only sets the environment; the fragment's arguments and listener are left untouched.
		fragment.setEnvironment(this);
	}

	@Override
	public void setNotificationCenter(NotificationCenter nc) {
		mNotificationCenter = nc;
	}

	@Override
	public void registerNotification(String name, INotify notifier) {
		// Requires setNotificationCenter first, since the field is used unchecked here and in the
		// send methods.
		mNotificationCenter.register(name, notifier);
	}

	@Override
	public void unregisterNotification(String name, INotify notifier) {
		mNotificationCenter.unregister(name, notifier);
	}

	@Override
	public void sendNotification(String name) {
		mNotificationCenter.sendNotification(Notification.obtain(name));
	}

	@Override
	public void sendNotification(String name, Bundle bundle) {
		mNotificationCenter.sendNotification(Notification.obtain(name, bundle));
	}

	@Override
	public void sendNotification(Notification notify) {
		mNotificationCenter.sendNotification(notify);
	}

	@Override
	public void setFragmentCenter(FragmentCenter center) {
		mFragmentCenter = center;
	}

	@Override
	public void setApplicationContext(Context context) {
		mApplicationContext = context;
	}

	@Override
	public synchronized SparseArray<Stack<Activity>> getActivityStack() {
		// Returns the live map rather than a copy, so the lock only covers reading the reference,
		// not the caller's later use of it.
		return mTaskArray;
	}

	@Override
	public synchronized Activity getCurrentActivity() {
		Activity activity = null;
		// When no activity is tracked, this falls back to mCurrentActivity, the last activity
		// pushed, which removeActivity never clears.
		if (getActivityStackSize() == 0) {
			activity = mCurrentActivity;
		} else {
			// The top of mTaskIdStack is the task that received the latest push, and the top of
			// that task's stack is returned.
			Integer topTaskId = mTaskIdStack.peek();
			Stack<Activity> activityStack = mTaskArray.get(topTaskId);
			if (activityStack != null)
				activity = activityStack.peek();
		}
		return activity;
	}

	@Override
	public synchronized int getActivityStackSize() {
		int size = 0;

		// Sums the stacks of all tasks; for example, task 5 with 2 activities and task 9 with 1
		// activity give 3.
		for (int i = 0; i < mTaskArray.size(); i++) {
			int taskId = mTaskArray.keyAt(i);
			Stack<Activity> activityStack = mTaskArray.get(taskId);
			if (activityStack != null)
				size += activityStack.size();
		}
		return size;
	}

	@Override
	public synchronized void pushToActivityStackIfNeed(Activity activity) {
		// Removing first stops an activity from appearing twice and moves it to the top of its
		// task when it is pushed again.
		if (mTaskArray.size() > 0)
			removeActivity(activity);
		pushToActivityStack(activity);
	}

	@Override
	public synchronized void pushToActivityStack(Activity activity) {
		// A stack is created lazily for the first activity seen in a task.
		int taskId = activity.getTaskId();
		if (mTaskArray.get(taskId) == null) {
			mTaskArray.put(taskId, new Stack<Activity>());
		}
		mTaskArray.get(taskId).push(activity);

		// Moves the task to the top of the task id stack, so getCurrentActivity returns this
		// activity.
		pushToTaskIdStack(taskId);
		mCurrentActivity = activity;
	}

	@Override
	public synchronized void removeActivity(Activity activity) {
		if (mTaskArray.size() == 0)
			return;

		int taskId = activity.getTaskId();
		Stack<Activity> activityStack = mTaskArray.get(taskId);
		if (activityStack != null && activityStack.size() > 0)
		{
			// Stack.remove(Object) removes the first element equal to the activity and does
			// nothing if it is absent.
			activityStack.remove(activity);
			// An emptied task is dropped from both the map and the task id stack, so
			// getCurrentActivity then looks at the task pushed before it.
			if (activityStack.size() == 0) {
				mTaskArray.remove(taskId);
				removeToTaskIdStack(taskId);
			}
		}
	}

	@Override
	public synchronized Activity popActivityStack() {
		if (getActivityStackSize() == 0)
			return null;

		// Removes and returns the top activity of the most recently pushed task.
		Activity activity = getCurrentActivity();
		removeActivity(activity);
		return activity;
	}

	@Override
	public synchronized void finishAllActivities() {
		try {
			// Each stack is emptied through its iterator before finish() is called, and its id
			// leaves the task id stack. The map keeps the now-empty stacks, so
			// getActivityStackSize returns 0 afterwards. An exception is printed and ends the loop
			// early.
			for (int i = 0; i < mTaskArray.size(); i++) {
				int taskId = mTaskArray.keyAt(i);
				Stack<Activity> activityStack = mTaskArray.get(taskId);
				if (activityStack != null) {
					Iterator<Activity> iterator = activityStack.iterator();
					while (iterator.hasNext()) {
						Activity activity = iterator.next();
						iterator.remove();
						if (activity != null) {
							activity.finish();
						}
					}
				}
				removeToTaskIdStack(taskId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * this taskId push to the top of <code>TaskStack</code>
	 * 
	 * @param taskId
	 */
	private void pushToTaskIdStack(int taskId) {
		Integer taskID = taskId;
		if (mTaskIdStack.size() == 0) {
			mTaskIdStack.push(taskID);
		} else {
			// One side is an int, so the Integer from peek() is unboxed and compared by value.
			if (mTaskIdStack.peek() == taskId) {
				// the taskId is top, no need to ajust
			} else {
				// Removes the id from lower in the stack so it appears only once; for example,
				// bottom-to-top [3, 7] with a push of 3 becomes [7, 3].
				removeToTaskIdStack(taskId);
				mTaskIdStack.push(taskID);
			}
		}
	}

	/**
	 * remove this taskId from the task id stack
	 * 
	 * @param taskId
	 */
	private void removeToTaskIdStack(int taskId) {
		Iterator<Integer> iterator = mTaskIdStack.iterator();
		while (iterator.hasNext()) {
			Integer item = iterator.next();
			// Unboxes item for the comparison and removes only the first match, which is enough
			// because ids are kept unique.
			if (item == taskId) {
				iterator.remove();
				break;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Fragment opeartion.
	@Override
	public void startFragment(String clzFragment) {
		startFragment(clzFragment, null);
	}

	@Override
	public void startFragment(final String clzFragment, Bundle bundle) {
		startFragmentForResult(clzFragment, bundle, null);
	}

	@Override
	public void startFragmentForResult(String clzFragment, IResultListener listener) {
		startFragmentForResult(clzFragment, null, listener);
	}

	@Override
	public void startFragmentForResult(String clzFragment, Bundle bundle, IResultListener listener) {
		// When the interceptor claims the start, it caches the operation, and nothing is started
		// until its continueOperation is called.
		if (mInterceptor != null && mInterceptor.needInterceptFragment(clzFragment, bundle)) {
			mInterceptor.interceptFragment(clzFragment, bundle, listener);
		} else {
			startFragmentForResultNoIntercept(clzFragment, bundle, listener);
		}
	}

	@Override
	public void startFragmentForResultNoIntercept(String clzFragment, Bundle bundle, IResultListener listener) {
		// EnvironmentInterceptor.continueOperation calls this variant, so a resumed start is not
		// intercepted a second time.
		mFragmentCenter.startFragmentForResult(clzFragment, bundle, listener);
	}

	@Override
	public void startDialogFragment(final String clzFragment, Bundle bundle, IResultListener listener) {
		if (mInterceptor != null && mInterceptor.needInterceptFragment(clzFragment, bundle)) {
			mInterceptor.interceptDialogFragment(clzFragment, bundle, listener);
		} else {
			startDialogFragmentNoIntercept(clzFragment, bundle, listener);
		}
	}

	@Override
	public void startDialogFragmentNoIntercept(String clzFragment, Bundle bundle, IResultListener listener) {
		mFragmentCenter.startDialogFragment(clzFragment, bundle, listener);
	}

	@Override
	public void startFragmentWithFlag(String clzFragment, Bundle bundle, int flags) {
		// The flags are handed to interceptFragmentWithFlags so they can be replayed later through
		// startFragmentWithFlagNoIntercept.
		if (mInterceptor != null && mInterceptor.needInterceptFragment(clzFragment, bundle)) {
			mInterceptor.interceptFragmentWithFlags(clzFragment, bundle, flags);
		} else {
			mFragmentCenter.startFragmentWithFlag(clzFragment, bundle, flags);
		}
	}

	@Override
	public void startFragmentWithFlagNoIntercept(String clzFragment, Bundle bundle, int flags) {
		mFragmentCenter.startFragmentWithFlag(clzFragment, bundle, flags);
	}

	@Override
	public void startFragmentWithPop(String clzFragment, Bundle bundle) { // push
																			// with
																			// pop
		Bundle bd = bundle;
		if (bd == null) {
			bd = new Bundle();
			// Bit 8 of extra_ba_mode requests push-with-pop. A supplied bundle keeps its other
			// mode bits and is changed in place; for example, mode 2 becomes 10.
			bd.putInt("extra_ba_mode", 8);
		} else {
			final int launchMode = bd.getInt("extra_ba_mode", 0);
			bd.putInt("extra_ba_mode", launchMode | 8);
		}
		startFragmentForResult(clzFragment, bd, null);

	}

	@Override
	public void startFragmentWithPop(String clzFragment) { // push with pop
		startFragmentWithPop(clzFragment, null);
	}

	@Override
	public void startDialogFragment(String clzFragment, Bundle bundle) {
		startDialogFragment(clzFragment, bundle, null);
	}

	@Override
	public void setInterceptor(EnvironmentInterceptor interceptor) {
		mInterceptor = interceptor;
	}
}
