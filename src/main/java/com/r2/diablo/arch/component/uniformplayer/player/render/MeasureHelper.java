/*
 * Computes the size a video view should take from the parent's measure specs, the video's pixel
 * size, its sample aspect ratio, its rotation and a scale type. Callers push the video properties
 * through the setters, call doMeasure from the view's measure pass, then read the result back with
 * the measured getters. All inputs live in fields that persist across calls, and each doMeasure
 * overwrites both measured values.
 */
package com.r2.diablo.arch.component.uniformplayer.player.render;

import android.util.Log;
import android.view.View;

public final class MeasureHelper {

    private int mVideoHeight;
    private int mVideoWidth;
    /**
     * Sample aspect ratio terms; they change the display ratio only when both are positive, so
     * zeros leave the pixel ratio as it is.
     */
    private int mVideoSarNum;
    private int mVideoSarDen;

    /**
     * Only 90 and 270 affect measuring, by swapping the width and height specs; other values
     * change nothing here.
     */
    private int mVideoRotationDegree;
    @IMediaRenderView.ScaleType
    private int mScaleType = 0;

    /**
     * Results of the last doMeasure, also writable through the setters; they are zero until one of
     * these runs.
     */
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        // Exchange width and height for a rotated video.
        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
            width = heightMeasureSpec;
            height = widthMeasureSpec;
        }
        // getDefaultSize gives the spec size for AT_MOST and EXACTLY and the video dimension for
        // UNSPECIFIED; these values are used only when no video size is known yet.
        int w = View.getDefaultSize(mVideoWidth, width);
        int h = View.getDefaultSize(mVideoHeight, height);
        // Scale type 2 keeps the measure specs unchanged.
        if (mScaleType != 2) {
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                int widthSpecMode = View.MeasureSpec.getMode(width);
                int widthSpecSize = View.MeasureSpec.getSize(width);
                int heightSpecMode = View.MeasureSpec.getMode(height);
                int heightSpecSize = View.MeasureSpec.getSize(height);
                width = widthSpecSize;
                height = heightSpecSize;

                // When both sides are bounded the same way, the video is scaled by aspect ratio
                // against the spec box; mixed modes fall through to the branches below.
                if ((widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST)
                        || (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY)) {
                    float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
                    // For example a 720x576 video with a 16:15 SAR ends at 1.25 * 16 / 15 = 1.333.
                    float displayAspectRatio = (float) mVideoWidth / (float) mVideoHeight;

                    if (mVideoSarNum > 0 && mVideoSarDen > 0) {
                        displayAspectRatio =
                                displayAspectRatio * mVideoSarNum / mVideoSarDen;
                    }
                    // Example: a 1080x1920 EXACTLY box has spec ratio 0.5625 and a 1920x1080 video
                    // has 1.778, so shouldBeWider is true.
                    boolean shouldBeWider = displayAspectRatio > specAspectRatio;

                    switch (mScaleType) {
                        // Fits the whole video inside the box; in the example width stays 1080 and
                        // height becomes (int)(1080 / 1.778) = 607.
                        case 0:
                            if (shouldBeWider) {
                                // too wide, fix width
                                width = widthSpecSize;
                                height = (int) (width / displayAspectRatio);
                            } else {
                                // too high, fix height
                                height = heightSpecSize;
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                        // Fills the box and lets one side overflow it; in the example height stays
                        // 1920 and width becomes (int)(1920 * 1.778) = 3413.
                        case 1:
                            if (shouldBeWider) {
                                // too wide, fill by height
                                width = (int) (height * displayAspectRatio);
                            } else {
                                // too high, fill by width
                                height = (int) (width / displayAspectRatio);
                            }
                            break;
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                    // the width is fixed
                    int fitHeight = mVideoHeight * widthSpecSize / mVideoWidth;
                    if (mVideoSarNum > 0 && mVideoSarDen > 0) {
                        fitHeight = fitHeight * mVideoSarDen / mVideoSarNum;
                    }
                    // The fitted height replaces the spec height unless it would exceed an AT_MOST
                    // bound, in which case the spec height is kept.
                    if (heightSpecMode != View.MeasureSpec.AT_MOST || fitHeight <= heightSpecSize) {
                        height = fitHeight;
                    }
                } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                    // the height is fixed
                    int fitWidth = mVideoWidth * heightSpecSize / mVideoHeight;
                    if (mVideoSarNum > 0 && mVideoSarDen > 0) {
                        fitWidth = fitWidth * mVideoSarNum / mVideoSarDen;
                    }
                    if (widthSpecMode != View.MeasureSpec.AT_MOST || fitWidth <= widthSpecSize) {
                        width = fitWidth;
                    }
                } else {
                    // fixed size
                    int bestWidth;
                    // Reached when neither side is EXACTLY and not both are AT_MOST, such as with
                    // an UNSPECIFIED side; the natural video size is used, narrowed proportionally
                    // when the video is taller than an AT_MOST height, in which case height keeps
                    // the spec size.
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && mVideoHeight > heightSpecSize) {
                        bestWidth = heightSpecSize * mVideoWidth / mVideoHeight;
                    } else {
                        bestWidth = mVideoWidth;
                        height = mVideoHeight;
                    }
                    // If the width then exceeds an AT_MOST limit, width keeps the spec size and
                    // height is recomputed from it.
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && bestWidth > widthSpecSize) {
                        height = mVideoHeight * widthSpecSize / mVideoWidth;
                    } else {
                        width = bestWidth;
                    }
                }
            } else {
                // no video size yet, use default size
                width = w;
                height = h;
            }
        }
        Log.e("AVSDK", "doMeasure " + width+", "+height);
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        mVideoSarNum = videoSarNum;
        mVideoSarDen = videoSarDen;
    }

    public void setVideoRotation(int mVideoRotationDegree) {
        this.mVideoRotationDegree = mVideoRotationDegree;
    }

    public void setMeasuredWidth(int measuredWidth) {
        this.mMeasuredWidth = measuredWidth;
    }

    public void setMeasuredHeight(int measuredHeight) {
        this.mMeasuredHeight = measuredHeight;
    }

    public void setScaleType(@IMediaRenderView.ScaleType int scaleType) {
        mScaleType = scaleType;
    }

    @IMediaRenderView.ScaleType
    public int getScaleType() {
        return mScaleType;
    }

    /**
     * Uses the last measured size, not the video's; it stays 0 until both stored values are
     * positive.
     */
    public float getDisplayAspectRatio() {
        float ratio = 0F;
        if (mMeasuredWidth > 0 && mMeasuredHeight > 0) {
            ratio = (float) mMeasuredWidth / (float) mMeasuredHeight;
        }
        return ratio;
    }
}
