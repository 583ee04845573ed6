/*
 * Hosts one render view that draws an IMediaPlayer's frames inside this frame layout. bindPlayer
 * and init rebuild the render view and link it to a player, and unbindPlayer detaches the player
 * again. The render view and the player are the only state these calls share. setScaleType goes
 * straight to the render view, so it needs a prior bind.
 */
package com.r2.diablo.arch.component.uniformplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrirel.videoplayer.api.Constant;
import com.norrirel.videoplayer.api.IMediaPlayer;
import com.r2.diablo.arch.component.uniformplayer.player.render.IMediaRenderView;
import com.r2.diablo.arch.component.uniformplayer.player.render.TextureRenderView;

public class SimpleVideoView extends FrameLayout {

    public IMediaRenderView mRenderView;
    public IMediaPlayer mMediaPlayer;

    public SimpleVideoView(@NonNull Context context) {
        super(context);
    }

    public SimpleVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleVideoView(@NonNull Context context, @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRenderType(@Constant.RenderType int renderType) {
    }

    public void bindPlayer(IMediaPlayer player) {
        init(this.getContext(), player);
    }

    public IMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Each call replaces the render view with a new TextureRenderView, centred and filling the
     * frame; the old one is unbound and removed first. The player is stored before the render view
     * binds to it.
     */
    public void init(Context context, IMediaPlayer player) {
        if (mRenderView != null) {
            // Detaching first also clears mMediaPlayer, which is set again to the new player
            // below, so the old render view is unbound before it leaves the layout.
            unbindPlayer();
            removeView(mRenderView.getView());
        }
        mRenderView = new TextureRenderView(context);
        addView(mRenderView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        this.mMediaPlayer = player;
        mRenderView.bindMediaPlayer(player);
    }

    public void setScaleType(@IMediaRenderView.ScaleType int scaleType) {
        mRenderView.setScaleType(scaleType);
    }

    public void unbindPlayer() {
        if (mRenderView != null) {
            mRenderView.unbindMediaPlayer();
        }
        // The player reference is dropped even when no render view exists, so getMediaPlayer
        // returns null afterwards.
        mMediaPlayer = null;
    }

}
