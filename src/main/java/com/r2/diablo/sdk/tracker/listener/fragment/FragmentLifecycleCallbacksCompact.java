/*
 * Lets a fragment accept an OnFragmentVisibleListener, and provides static helpers that turn the
 * fragment's hidden state and user-visible hint into one visibility callback; a null listener is
 * ignored.
 */
package com.r2.diablo.sdk.tracker.listener.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public interface FragmentLifecycleCallbacksCompact {
    void onBindFragmentVisibleListener(OnFragmentVisibleListener listener);

    class FragmentLifecycleCallbacksCompactUtils {
        public static void onHiddenChanged(OnFragmentVisibleListener listener, @NonNull Fragment fragment, boolean hidden) {
            if (listener != null) {
                // hidden is inverted, so the listener receives true when the fragment is shown.
                listener.onVisibleChanged(fragment, !hidden);
            }
        }

        public static void setUserVisibleHint(OnFragmentVisibleListener listener, @NonNull Fragment fragment, boolean isVisibleToUser) {
            if (listener != null) {
                listener.onVisibleChanged(fragment, isVisibleToUser);
            }
        }
    }

}
