/*
 * Switches a frame between four states: a loading spinner, an error panel with a retry button, an
 * empty-state message, and the content children it was given. Each state view is built on its
 * first show call, added to the frame and then reused. Every show call ends in show(View), which
 * walks all children and leaves exactly one group visible. The retry listener is read at click
 * time, so it may be set before or after the error view exists.
 */
package com.r2.diablo.arch.component.uikit.stateview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.r2.diablo.arch.mpass.base.R;

/**
 * A page frame that shows one of four states over its content: loading (a spinner), error (the
 * message and a retry button that calls the retry listener), empty (the message), or the content,
 * which is the children the layout gives it.
 */
public class AGStateLayout extends FrameLayout {

    /**
     * Each state view stays null until its first show call; show(View) tells state children from
     * content children by comparing against these references.
     */
    private ProgressBar mLoadingView;
    private LinearLayout mErrorView;
    private TextView mErrorText;
    private TextView mEmptyView;
    private OnRetryListener mOnRetryListener;

    public AGStateLayout(Context context) {
        super(context);
    }

    public AGStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRetryListener {
        void onRetry();
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mOnRetryListener = listener;
    }

    public void showLoadingState() {
        if (mLoadingView == null) {
            mLoadingView = new ProgressBar(getContext());
            // Added after the content children, so in the FrameLayout it draws above them.
            addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        show(mLoadingView);
    }

    public void showErrorState(int code, String message) {
        if (mErrorView == null) {
            mErrorView = new LinearLayout(getContext());
            mErrorView.setOrientation(LinearLayout.VERTICAL);
            mErrorView.setGravity(Gravity.CENTER);
            mErrorText = new TextView(getContext());
            mErrorView.addView(mErrorText);
            Button retry = new Button(getContext());
            retry.setText(R.string.mg_uikit_retry);
            retry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnRetryListener != null) {
                        mOnRetryListener.onRetry();
                    }
                }
            });
            mErrorView.addView(retry);
            // MATCH_PARENT lets the vertically centred panel cover the whole frame.
            addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // A null or empty message falls back to the stock error string resource.
        mErrorText.setText(TextUtils.isEmpty(message) ? getContext().getString(R.string.mg_uikit_error_text) : message);
        show(mErrorView);
    }

    public void showEmptyState(String title, String message) {
        if (mEmptyView == null) {
            mEmptyView = new TextView(getContext());
            mEmptyView.setGravity(Gravity.CENTER);
            addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The message wins, and the title is used only when the message is null or empty, e.g.
        // ("No data", "") shows "No data".
        mEmptyView.setText(TextUtils.isEmpty(message) ? title : message);
        show(mEmptyView);
    }

    public void showContentState() {
        // Null selects the content: every state view is hidden and every other child is shown.
        show(null);
    }

    /** Shows the given state view alone, or, for null, the content children. */
    private void show(View stateView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == mLoadingView || child == mErrorView || child == mEmptyView;
            // With stateView null, a child is visible when it is not a state view; otherwise only
            // the child equal to stateView is visible. E.g. showLoadingState with content and an
            // error view present leaves both GONE and the spinner VISIBLE.
            child.setVisibility((stateView == null ? !isState : child == stateView) ? VISIBLE : GONE);
        }
    }
}
