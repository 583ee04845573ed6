/*
 * Contract between a player and the view it renders into. A player is attached with
 * bindMediaPlayer and detached with unbindMediaPlayer. The video's size, sample aspect ratio and
 * rotation come in through the setters, and the scale type picks how that size maps onto the view.
 * Surface life-cycle events reach registered IRenderCallbacks, each with an ISurfaceHolder that
 * ties the surface back to this view.
 */
package com.r2.diablo.arch.component.uniformplayer.player.render;

import android.view.Surface;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrirel.videoplayer.api.IMediaPlayer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A view a player draws into; it sizes itself to the video as {@link MeasureHelper} says. */
public interface IMediaRenderView {

    /** 0 fits the video inside the view, 1 fills the view, 2 keeps the view's own size. */
    @IntDef({0, 1, 2})
    @Retention(RetentionPolicy.SOURCE)
    @interface ScaleType {
    }

    View getView();

    void addRenderCallback(@NonNull IRenderCallback callback);

    void removeRenderCallback(@NonNull IRenderCallback callback);

    void bindMediaPlayer(IMediaPlayer mediaPlayer);

    void unbindMediaPlayer();

    void setScaleType(@ScaleType int scaleType);

    float getDisplayAspectRatio();

    void setVideoSize(int width, int height);

    /**
     * The two values form one ratio, num/den, so 1 and 1 means square pixels.
     */
    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degree);

    interface ISurfaceHolder {
        @NonNull
        IMediaRenderView getRenderView();

        @Nullable
        Surface getSurface();
    }

    interface IRenderCallback {
        void onSurfaceCreated(@NonNull ISurfaceHolder holder, int width, int height);

        void onSurfaceChanged(@NonNull ISurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull ISurfaceHolder holder);

        void onSurfaceUpdate(@NonNull ISurfaceHolder holder);
    }
}
