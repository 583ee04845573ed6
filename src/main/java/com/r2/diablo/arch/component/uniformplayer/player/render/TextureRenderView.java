/*
 * Shows video from a bound IMediaPlayer on a TextureView, sizing itself through a MeasureHelper
 * and passing surface lifecycle events to a single render callback. The surface reaches the player
 * through bindMediaPlayer when a surface already exists, or through onSurfaceTextureAvailable when
 * a player is already bound, so either may come first. At or above SDK_INT_FOR_OPTIMIZE the first
 * SurfaceTexture is kept in the InternalSurfaceHolder when the view is destroyed and put back when
 * it becomes available again; below that level a new Surface is made and released each time. Size
 * changes reported by the player trigger a relayout.
 */
package com.r2.diablo.arch.component.uniformplayer.player.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrirel.videoplayer.api.IMediaPlayer;
import com.norrirel.videoplayer.api.IPlayerListener;
import com.norrirel.videoplayer.api.SimplePlayerListener;

import java.lang.reflect.Field;

public class TextureRenderView extends TextureView implements IMediaRenderView,
    TextureView.SurfaceTextureListener {

  /**
   * At or above this API level surfaces are kept across destroy and re-create; below it they are
   * rebuilt each time. Being a non-final static, it applies to every instance and can be changed
   * at runtime.
   */
  public static int SDK_INT_FOR_OPTIMIZE = Build.VERSION_CODES.LOLLIPOP;
  private String mTag = "DWTextureView";

  @Override
  public View getView() {
    return this;
  }

  /**
   * Created in init; onMeasure and the size, ratio, rotation and scale setters all go through it.
   */
  private MeasureHelper mMeasureHelper;
  /**
   * Only one callback is held: adding replaces any earlier one, and removing clears it whatever
   * argument is passed.
   */
  private IRenderCallback mCallback;
  private InternalSurfaceHolder mSurfaceHolder;
  private IMediaPlayer mPlayer;

  public TextureRenderView(Context context) {
    super(context);
    init();
  }

  public TextureRenderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public TextureRenderView(Context context, AttributeSet attrs, int defStyleAttr,
      MeasureHelper measureHelper) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public void init() {
    mMeasureHelper = new MeasureHelper();
    mSurfaceHolder = new InternalSurfaceHolder(this);
    setSurfaceTextureListener(this);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (mMeasureHelper != null) {
      mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
      setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
    }
  }

  @Override
  public void addRenderCallback(@NonNull IRenderCallback callback) {
    mCallback = callback;
  }

  @Override
  public void bindMediaPlayer(IMediaPlayer iMediaPlayer) {
    mPlayer = iMediaPlayer;
    // The surface exists only if the texture became available first; otherwise
    // onSurfaceTextureAvailable hands it over later.
    if (mSurfaceHolder.getSurface() != null) {
      mPlayer.setSurface(mSurfaceHolder.getSurface());
    }
    // A size of 0 reported before the video is known is ignored by setVideoSize, and the listener
    // registered next supplies the size later.
    setVideoSize(mPlayer.getVideoWidth(), mPlayer.getVideoHeight());
    mPlayer.registerPlayerListener(mPlayerListener);
  }

  private IPlayerListener mPlayerListener = new SimplePlayerListener() {
    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num,
        int sar_den) {
      super.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
      // Only width and height are applied, through the same positive-size filter.
      TextureRenderView.this.setVideoSize(width, height);
    }
  };

  @Override
  public void removeRenderCallback(@NonNull IRenderCallback callback) {
    mCallback = null;
  }

  @Override
  public void setBackgroundDrawable(Drawable background) {
    // Calls are dropped entirely from API 24 on, and null backgrounds are dropped below it.
    if (Build.VERSION.SDK_INT < 24) {
      if (background != null) {
        super.setBackgroundDrawable(background);
      }
    }
  }

  @Override
  public void setScaleType(@ScaleType int scaleType) {
    mMeasureHelper.setScaleType(scaleType);
    // Relayout so doMeasure runs again with the new scale type.
    requestLayout();
  }

  @Override
  public float getDisplayAspectRatio() {
    return mMeasureHelper.getDisplayAspectRatio();
  }

  @Override
  public void setVideoSize(int width, int height) {
    // Non-positive sizes are ignored, keeping the last known size and layout.
    if (width > 0 && height > 0) {
      mMeasureHelper.setVideoSize(width, height);
      requestLayout();   // Layout for Player Size changed.
    }
  }

  /**
   * Set video sample aspect ratio
   */
  @Override
  public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
    if (videoSarNum > 0 && videoSarDen > 0) {
      // No relayout is requested, so the new ratio takes effect on the next measure pass.
      mMeasureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
    }
  }

  @Override
  public void setVideoRotation(int degree) {
    mMeasureHelper.setVideoRotation(degree);
    // The helper swaps the specs for 90 and 270, while setRotation turns the view itself by the
    // same degrees.
    setRotation(degree);
  }

  @Override
  public void unbindMediaPlayer() {
    if (mPlayer == null) {
      return;
    }
    // Unregistering first stops further size callbacks before the player drops this view's
    // surface.
    mPlayer.unregisterPlayerListener(mPlayerListener);
    mPlayer.setSurface(null);
    mPlayer = null;
  }

  // -------------------------------------------------------------------------
  //  from interface TextureView.SurfaceTextureListener
  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    Log.e("AVSDK", "onSurfaceTextureAvailable " + width+", "+height);
    // Below the optimize level each availability wraps the new texture in a fresh Surface; at or
    // above it the existing Surface is kept, which is null on the first call or after
    // releaseSurface.
    mSurfaceHolder.mSurface = (Build.VERSION.SDK_INT < SDK_INT_FOR_OPTIMIZE ? new Surface(surface)
        : mSurfaceHolder.mSurface);
    // A remembered texture exists only from the second availability on; putting it back lets the
    // player keep drawing into the same SurfaceTexture.
    if (mSurfaceHolder.mSurfaceTexture != null && Build.VERSION.SDK_INT >= SDK_INT_FOR_OPTIMIZE) {
      // reuse the kept SurfaceTexture, ignoring failures
      try {
        setSurfaceTexture(mSurfaceHolder.mSurfaceTexture);
      } catch (Exception e) {
        //ignore
      }
      // on API 19, 21 and 22 attach TextureView's internal update listener to the reused SurfaceTexture
      int sdkVersion = Build.VERSION.SDK_INT;
      if (sdkVersion == 19 || sdkVersion == 21 || sdkVersion == 22) {
        try {
          // The superclass of the runtime class is TextureView only when this instance is exactly
          // TextureRenderView; in a subclass the field lookup throws and is only logged.
          Class<?> clazz = this.getClass().getSuperclass();
          Field fieldUpdateListener = clazz.getDeclaredField("mUpdateListener");
          fieldUpdateListener.setAccessible(true);
          SurfaceTexture.OnFrameAvailableListener updateListener = (SurfaceTexture.OnFrameAvailableListener) fieldUpdateListener.get(this);
          mSurfaceHolder.mSurfaceTexture.setOnFrameAvailableListener(updateListener);
        } catch (Throwable e) {
          Log.e("", "setOnFrameAvailableListener error" + e.getMessage());
        }
      }
    }
    // On first availability the new texture is remembered for later reuse. A missing Surface
    // wraps the remembered texture.
    if (mSurfaceHolder.mSurface == null) {
      if (mSurfaceHolder.mSurfaceTexture == null) {
        mSurfaceHolder.mSurfaceTexture = surface;
      }
      mSurfaceHolder.mSurface = new Surface(mSurfaceHolder.mSurfaceTexture);
    }

    // Covers the case where the player was bound before the surface existed.
    if (mPlayer != null) {
      mPlayer.setSurface(mSurfaceHolder.mSurface);
    }
    if (mCallback != null) {
      mCallback.onSurfaceCreated(mSurfaceHolder, width, height);
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    Log.e("AVSDK", "onSurfaceTextureSizeChanged " + width+", "+height);
    if (mCallback != null) {
      // The format argument is always passed as 0.
      mCallback.onSurfaceChanged(mSurfaceHolder, 0, width, height);
    }
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // Per TextureView's contract, true lets the view release the SurfaceTexture and false leaves
    // it alive for reuse.
    boolean retValue = true;
    if (mCallback != null) {
      mCallback.onSurfaceDestroyed(mSurfaceHolder);
    }

    // The Surface is released and cleared so the next availability builds a new one around the new
    // texture.
    if (Build.VERSION.SDK_INT < SDK_INT_FOR_OPTIMIZE) {
      if (mSurfaceHolder.mSurface != null) {
        mSurfaceHolder.mSurface.release();
      }
      mSurfaceHolder.mSurface = null;
    } else {
      // keep the SurfaceTexture for reuse
      retValue = false;
    }
    return retValue;

  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    if (mCallback != null) {
      mCallback.onSurfaceUpdate(mSurfaceHolder);
    }
  }

  /**
   * Releases and clears only the Surface, keeping the remembered SurfaceTexture, so the next
   * availability wraps a new Surface around that same texture; failures are swallowed, and below
   * the optimize level nothing happens.
   */
  public void releaseSurface() {
    if (Build.VERSION.SDK_INT >= SDK_INT_FOR_OPTIMIZE) {
      try {
        if (mSurfaceHolder != null && mSurfaceHolder.mSurface != null) {
          mSurfaceHolder.mSurface.release();
          mSurfaceHolder.mSurface = null;
        }
      } catch (Throwable t) {
        // do nothing
      }
    }
  }

  // -------------------------------------------------------------------------

  public static final class InternalSurfaceHolder implements ISurfaceHolder {

    private TextureRenderView mTextureView;
    /**
     * Set on the first availability and reused afterwards; only the outer class assigns these
     * fields.
     */
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    public InternalSurfaceHolder(@NonNull TextureRenderView textureView) {
      mTextureView = textureView;
    }

    @NonNull
    @Override
    public IMediaRenderView getRenderView() {
      return mTextureView;
    }

    @Nullable
    @Override
    public Surface getSurface() {
      // Null before the first availability, after releaseSurface, and below the optimize level
      // after destroy.
      return mSurface;
    }
  }
}
