package com.r2.diablo.base.media;

import android.content.Context;

import androidx.annotation.NonNull;

import com.norrirel.videoplayer.api.Constant;
import com.norrirel.videoplayer.api.IMediaPlayer;
import com.r2.diablo.arch.component.uniformplayer.adapter.MediaPlayerAdapter;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.monitor.AppMonitorUtil;
import com.r2.diablo.base.monitor.DiablobaseMonitor;

import java.util.Objects;

/**
 * This class encapsulates media player
 */
public class DiablobaseMedia {

    /**
     * Returns the {@link DiablobaseMedia} entry point of the media
     *
     * @return The {@link DiablobaseMedia} for the default {@link DiablobaseApp}.
     */
    @NonNull
    public static DiablobaseMedia getInstance() {
        // Looks up the component in the default app's container. If the register did not
        // contribute it, this throws NullPointerException with the message given here, instead of
        // returning null.
        DiablobaseMedia diabloMedia = DiablobaseApp.getInstance().get(DiablobaseMedia.class);
        Objects.requireNonNull(diabloMedia, "DiablobaseMedia component is not present.");
        return diabloMedia;
    }

    /**
     * Create an common {@link IMediaPlayer} instance
     */
    public IMediaPlayer createMediaPlayer(Context context) {
        // The adapter singleton does the work. Call initialize first, as the class comment
        // requires.
        return MediaPlayerAdapter.getInstance().createMediaPlayer(context);
    }


    /**
     * Create an common {@link IMediaPlayer} instance of specified type
     */
    public IMediaPlayer createMediaPlayer(Context context, @Constant.PlayerType String type) {
        return MediaPlayerAdapter.getInstance().createMediaPlayer(context, type);
    }


    /**
     * Create an common {@link IMediaPlayer} instance of specified type
     */
    public void createMediaPlayerAsync(Context context, @Constant.PlayerType String type, MediaPlayerAdapter.CreateMediaPlayerCallback callback) {
        // Nothing is returned here; the player arrives through the callback.
        MediaPlayerAdapter.getInstance().createMediaPlayerAsync(context, type, callback);
    }

    /**
     * Create an common {@link Object} instance, the returned object
     * should be casted immediately into {@link IMediaPlayer}.
     */
    @Deprecated
    public Object createMediaPlayerStub(Context context) {
        return MediaPlayerAdapter.getInstance().createMediaPlayerStub(context);
    }

    /**
     * Create an common {@link Object} instance of specified type, the returned object
     * should be casted immediately into {@link IMediaPlayer}.
     */
    @Deprecated
    public Object createMediaPlayerStub(Context context, @Constant.PlayerType String type) {
        return MediaPlayerAdapter.getInstance().createMediaPlayerStub(context, type);
    }


    /**
     * Create an common {@link Object} instance of specified type, the returned object
     * should be casted immediately into {@link IMediaPlayer}.
     */
    @Deprecated
    public void createMediaPlayerStubAsync(Context context, @Constant.PlayerType String type, MediaPlayerAdapter.CreatePlayerStubCallback callback) {
        MediaPlayerAdapter.getInstance().createMediaPlayerStubAsync(context, type, callback);
    }

    /**
     * Initialize the internal media player library, must call it before any usage of the
     * {@link IMediaPlayer}
     */
    public void initialize() {
        // The start time is taken before the adapter call, and the end time after it, so the
        // reported window covers the whole initialization, whether it succeeds or fails.
        long currentTime = System.currentTimeMillis();
        try {
            // Always passes the fixed library type string shown. The overload that takes settings
            // lets the caller pick the type.
            MediaPlayerAdapter.getInstance().initialize(DiablobaseApp.getInstance().getApplicationContext(), "TAO_BAO");
            // Monitoring may be absent, so each report is guarded and initialization still runs
            // without it.
            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
                DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime(AppMonitorUtil.MONITOR_POINT_MEDIA_INIT, true,
                        currentTime, System.currentTimeMillis());
            }
        } catch (Exception e) {
            // Failures are reported and swallowed, so the caller gets no exception and no return
            // value. Only Exception is caught; an Error still propagates.
            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
                DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime(AppMonitorUtil.MONITOR_POINT_MEDIA_INIT, false,
                        currentTime, System.currentTimeMillis());
            }
            if (DiablobaseMonitor.getInstance().getErrorMonitor() != null) {
                // The error code is always "-1". getLocalizedMessage may return null here.
                DiablobaseMonitor.getInstance().getErrorMonitor().didOccurComponentInitError(AppMonitorUtil.MONITOR_POINT_MEDIA_INIT, "-1", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Initialize the internal media player library, must call it before any usage of the
     * {@link IMediaPlayer}
     */
    public void initialize(DiablobaseMediaSettings settings) {
        long currentTime = System.currentTimeMillis();
        try {
            // A null settings object throws NullPointerException inside the try, so it is reported
            // as a failed init rather than thrown. A type never set on the builder is passed
            // through as null.
            MediaPlayerAdapter.getInstance().initialize(DiablobaseApp.getInstance().getApplicationContext(), settings.mediaLibraryType);
            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
                DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime(AppMonitorUtil.MONITOR_POINT_MEDIA_INIT, true,
                        currentTime, System.currentTimeMillis());
            }
        } catch (Exception e) {
            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
                DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime(AppMonitorUtil.MONITOR_POINT_MEDIA_INIT, false,
                        currentTime, System.currentTimeMillis());
            }
            if (DiablobaseMonitor.getInstance().getErrorMonitor() != null) {
                DiablobaseMonitor.getInstance().getErrorMonitor().didOccurComponentInitError(AppMonitorUtil.MONITOR_POINT_MEDIA_INIT, "-1", e.getLocalizedMessage());
            }
        }
    }

}
