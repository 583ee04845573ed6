/*
 * Fragment that reports changes to its own hidden state and user-visible hint to a bound
 * OnFragmentVisibleListener as a single visible flag.
 */
package com.r2.diablo.sdk.tracker.listener.fragment;

import androidx.fragment.app.Fragment;

public class LifecycleFragment extends Fragment implements FragmentLifecycleCallbacksCompact {
    public OnFragmentVisibleListener listener;

    @Override
    public void onBindFragmentVisibleListener(OnFragmentVisibleListener listener) {
        // Replaces any earlier listener; binding null stops the forwarding.
        this.listener = listener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (listener != null) {
            listener.onVisibleChanged(LifecycleFragment.this, !hidden);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hint changes are reported only while the fragment is resumed; an earlier call updates
        // the fragment's own state but does not call the listener.
        if (listener != null && isResumed()) {
            listener.onVisibleChanged(LifecycleFragment.this, isVisibleToUser);
        }
    }

}
