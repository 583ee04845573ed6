/*
 * Image view that tells an optional listener when a bitmap-backed drawable is set.
 * setImageDrawable lets the superclass store the drawable first, then passes it to
 * fireOnLoadImageIfNeed. setImageResource raises a one-shot flag that makes the next such check
 * return without notifying.
 */
package com.r2.diablo.arch.component.uikit.image;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class NorrirelImageView extends AppCompatImageView {

    /**
     * One-shot flag: set by setImageResource and cleared by the first fireOnLoadImageIfNeed call
     * that sees it.
     */
    private boolean mBypassOnLoadImageListener = false;

    private OnLoadImageListener mListener;

    public NorrirelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NorrirelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Deprecated
    public NorrirelImageView(Context context) {
        super(context);
    }

    /**
     * The flag suppresses exactly one notification and is cleared here. Non-bitmap drawables,
     * including null, never reach the listener.
     */
    private void fireOnLoadImageIfNeed(@Nullable Drawable drawable) {
        if (mBypassOnLoadImageListener) {
            mBypassOnLoadImageListener = false;
            return;
        }

        if (drawable instanceof BitmapDrawable) {
            if (mListener != null) {
                mListener.onLoadImage(this, drawable);
            }
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        fireOnLoadImageIfNeed(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        mBypassOnLoadImageListener = true;
        super.setImageResource(resId);
    }

    public void setOnLoadImageListener(OnLoadImageListener listener) {
        mListener = listener;
    }

    public interface OnLoadImageListener {

        void onLoadImage(ImageView imageView, Drawable drawable);

    }

}
