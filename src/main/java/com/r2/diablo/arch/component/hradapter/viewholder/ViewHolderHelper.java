/*
 * Pairs an item holder's context and root view. Both are fixed at construction and never change
 * afterwards.
 */
package com.r2.diablo.arch.component.hradapter.viewholder;

import android.content.Context;
import android.view.View;

/**
 * Holds the context and root view of an item view holder.
 */
public class ViewHolderHelper {

    private final Context mContext;
    private final View mRootView;

    public ViewHolderHelper(Context context, View rootView) {
        mContext = context;
        mRootView = rootView;
    }
}
