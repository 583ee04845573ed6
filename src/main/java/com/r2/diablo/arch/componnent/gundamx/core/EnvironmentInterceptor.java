/*
 * Abstract gate that lets a subclass hold back fragment and dialog starts. needInterceptFragment
 * makes the decision. Each intercept method stores its operation as the single cached operation
 * and posts it to a Handler on the main looper, whose handleMessage passes the class names and
 * bundles to onInterceptFragments on the main thread. A later continueOperation replays the cached
 * operation through the Environment's NoIntercept methods, so setEnvironment must have been called
 * before then. A new interception replaces any earlier cached operation.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.r2.diablo.arch.componnent.gundamx.core.operation.DialogOperation;
import com.r2.diablo.arch.componnent.gundamx.core.operation.FragmentOperation;
import com.r2.diablo.arch.componnent.gundamx.core.operation.MultiFragmentOperation;
import com.r2.diablo.arch.componnent.gundamx.core.operation.Operation;

public abstract class EnvironmentInterceptor implements Handler.Callback {
	private static final int MSG_INTERCEPT_FRGMENT = 1;
	private Operation mCacheOperation = null;
	private Environment mEnv = null;
	private Handler mMainHandler = null;

	public EnvironmentInterceptor() {
		// Binding the Handler to the main looper makes onInterceptFragments run on the main
		// thread, whichever thread intercepted the start.
		mMainHandler = new Handler(Looper.getMainLooper(), this);
	}

	public abstract boolean needInterceptFragment(String clzFragment, Bundle bundle);

	public abstract void onInterceptFragments(String[] clsFragments, Bundle[] args);

	public void continueOperation() {
		// Does nothing if nothing was intercepted. The cache is not cleared here, so a second call
		// replays the same operation.
		if (mCacheOperation == null) {
			return;
		}
		if (mCacheOperation instanceof FragmentOperation) {
			FragmentOperation fo = (FragmentOperation) mCacheOperation;
			// Type 1 replays as a flag start and type 2 as a for-result start. Any other type does
			// nothing, and a cached MultiFragmentOperation is not replayed here.
			switch (fo.type) {
			case 1: {
				mEnv.startFragmentWithFlagNoIntercept(fo.fragmentID, fo.param, fo.flag);
				break;
			}
			case 2: {
				mEnv.startFragmentForResultNoIntercept(fo.fragmentID, fo.param, fo.listener);
				break;
			}
			}

		} else if (mCacheOperation instanceof DialogOperation) {
			DialogOperation dialogOperation = (DialogOperation) mCacheOperation;
			mEnv.startDialogFragmentNoIntercept(dialogOperation.fragmentID, dialogOperation.param, dialogOperation.listener);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_INTERCEPT_FRGMENT: {
			// Single-fragment and dialog operations become one-element arrays, so the callback
			// receives parallel name and argument arrays for all three kinds.
			Operation operation = (Operation) msg.obj;
			String[] fragusedNames = null;
			Bundle[] fragusedArgs = null;
			if (operation instanceof FragmentOperation) {
				fragusedNames = new String[1];
				FragmentOperation fo = (FragmentOperation) operation;
				fragusedNames[0] = fo.fragmentID;
				fragusedArgs = new Bundle[1];
				fragusedArgs[0] = fo.param;
			} else if (operation instanceof MultiFragmentOperation) {
				MultiFragmentOperation mfo = (MultiFragmentOperation) operation;
				fragusedNames = mfo.fragmentIDs;
				fragusedArgs = mfo.params;
			} else if (operation instanceof DialogOperation) {
				fragusedNames = new String[1];
				DialogOperation dialogOperation = (DialogOperation) operation;
				fragusedNames[0] = dialogOperation.fragmentID;
				fragusedArgs = new Bundle[1];
				fragusedArgs[0] = dialogOperation.param;
			}

			// An operation of any other kind is consumed without a callback.
			if (fragusedNames != null) {
				onInterceptFragments(fragusedNames, fragusedArgs);
			}
			return true;
		}
		}
		// Messages with any other what value are left to other handlers.
		return false;
	}

	private void interceptFragmentOperation(Operation operation) {
		// Overwrites any earlier cached operation before the message is posted.
		mCacheOperation = operation;

		Message msg = Message.obtain();
		msg.what = MSG_INTERCEPT_FRGMENT;
		msg.obj = operation;
		mMainHandler.sendMessage(msg);
	}

	public void interceptFragment(String clzFragment, Bundle bundle, IResultListener listener) {
		interceptFragmentOperation(new FragmentOperation(clzFragment, bundle, listener));
	}

	public void interceptFragmentWithFlags(String clzFragment, Bundle bundle, int flags) {
		interceptFragmentOperation(new FragmentOperation(clzFragment, bundle, flags));
	}

	public void interceptMutilFragment(String[] clsFragments, Bundle[] args, int[] flagOrRequest) {
		interceptFragmentOperation(new MultiFragmentOperation(clsFragments, args, flagOrRequest));
	}

	public void interceptDialogFragment(String clzFragment, Bundle bundle, IResultListener listener) {
		interceptFragmentOperation(new DialogOperation(clzFragment, bundle, listener));
	}

	public void setEnvironment(Environment env) {
		mEnv = env;
	}

}
