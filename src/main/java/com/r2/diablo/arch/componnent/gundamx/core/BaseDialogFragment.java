/*
 * Gives dialog pages the framework's environment, an argument bundle and a result channel. Results
 * travel through the IResultListener. setResultBundle hands it each bundle while the dialog is
 * open. onDetach posts a single performOnResult to the main thread and then clears the listener's
 * bundle.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the framework's dialog pages (started by class name, so subclasses keep a public no-arg
 * constructor). Like BaseFragment, the result listener gets its result once the dialog is
 * detached.
 */
public class BaseDialogFragment extends DialogFragment {
    private Environment mEnv;
    private final BundleWrapper mBundle = new BundleWrapper();
    private IResultListener mResultListener;

    public void setEnvironment(Environment env) {
        mEnv = env;
    }

    public Environment getEnvironment() {
        return mEnv;
    }

    public void setBundleArguments(Bundle args) {
        mBundle.setSourceBundle(args);
    }

    public Bundle getBundleArguments() {
        return mBundle.getSourceBundle();
    }

    public void setResultListener(IResultListener listener) {
        mResultListener = listener;
    }

    public void setResultBundle(Bundle resultBundle) {
        if (mResultListener != null) {
            mResultListener.setResultBundle(resultBundle);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        final IResultListener listener = mResultListener;
        if (listener != null) {
            // Cleared before posting, so a second onDetach delivers nothing and results set after
            // detach are dropped.
            mResultListener = null;
            // Posted rather than called inline, so the result is handled on a later main-loop pass
            // after the detach has finished.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.performOnResult();
                    listener.setResultBundle(null);
                }
            });
        }
    }
}
