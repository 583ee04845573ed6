/*
 * One callback per change in a fragment's visibility, with the new state passed as visible.
 */
package com.r2.diablo.sdk.tracker.listener.fragment;

import androidx.fragment.app.Fragment;

/**
 * Told when a fragment becomes visible or hidden.
 */
public interface OnFragmentVisibleListener {
    void onVisibleChanged(Fragment fragment, boolean visible);
}
