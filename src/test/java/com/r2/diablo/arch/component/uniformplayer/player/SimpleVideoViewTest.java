/*
 * Checks how the video view sizes its render view from the size the player reports. A Robolectric
 * media player is given an empty file and a scripted size event. The view is bound before the
 * source is set, and the render view is measured under two scale types inside a fixed 1080 by 1920
 * box.
 */
package com.r2.diablo.arch.component.uniformplayer.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.norrirel.videoplayer.api.IMediaPlayer;
import com.r2.diablo.arch.component.uniformplayer.adapter.MediaPlayerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** A video view bound to a player takes the video's aspect once the player knows its size, and holds one render view. */
@RunWith(RobolectricTestRunner.class)
public class SimpleVideoViewTest {

    @Test
    public void theRenderViewMeasuresToTheVideoAspectByScaleType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "small.mp4");
        video.createNewFile();
        // The media lasts 1000 ms with no preparation delay. 10 ms into playback, the player's own
        // size listener field is called with 320 by 180.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        info.scheduleEventAtOffset(10, (mp, smp) -> ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(
                mp, "mOnVideoSizeChangedListener").onVideoSizeChanged(mp, 320, 180));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), info);
        IMediaPlayer player = MediaPlayerAdapter.getInstance().createMediaPlayer(app, "SYSTEM");
        SimpleVideoView videoView = new SimpleVideoView(app);

        videoView.bindPlayer(player);
        player.setDataSource(video.getPath());
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        player.start();
        // 50 ms of playback passes the 10 ms event, so the view knows the size before it is
        // measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The default fit keeps the width at 1080 and scales the height by 180/320: 607.5, kept as
        // 607.
        int[] fit = measure(videoView);
        videoView.setScaleType(1);
        // Scale type 1 fills the height instead: 1920 times 320/180 is 3413.3, kept as 3413, which
        // is wider than the box.
        int[] fill = measure(videoView);
        videoView.unbindPlayer();
        // binding again replaces the render view
        videoView.bindPlayer(player);
        assertEquals(1, videoView.getChildCount());

        assertEquals(1080, fit[0]);
        assertEquals(607, fit[1]);
        assertEquals(3413, fill[0]);
        assertEquals(1920, fill[1]);
    }

    private static int[] measure(SimpleVideoView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Reads the package-visible render view field directly, since the size under test is the
        // child's, not the video view's.
        View renderView = view.mRenderView.getView();
        return new int[]{renderView.getMeasuredWidth(), renderView.getMeasuredHeight()};
    }
}
