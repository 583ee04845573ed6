/*
 * Drives one system player created through DiablobaseMedia along a scripted timeline in
 * Robolectric's ShadowMediaPlayer, recording every controller callback and every stat event. The
 * framework is started first, and the media info schedules a size event, rendering start, a
 * buffering update and an underrun. A create listener keeps the shadow so an error can be injected
 * at the end. The stat handler is a static hook that tearDown resets. The fixed idle steps decide
 * which scheduled events each step delivers, so both expected lists depend on the calls and on the
 * idle lengths.
 */
package com.r2.diablo.arch.component.uniformplayer.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;

import com.norrirel.videoplayer.api.IMediaPlayer;
import com.r2.diablo.arch.component.uniformplayer.playercontroller.AbsPlayerController;
import com.r2.diablo.arch.component.uniformplayer.stat.MediaPlayerStat;
import com.r2.diablo.arch.mpass.launcher.task.DiabloStart;
import com.r2.diablo.base.TestOptions;
import com.r2.diablo.base.media.DiablobaseMedia;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The uniform player over the system player, playing a small video file from start to error. */
@RunWith(RobolectricTestRunner.class)
public class UniformMediaPlayerTest {

    @After
    public void tearDown() {
        // The handler is static, so leaving the recorder in place would feed later tests' stats
        // into a finished list.
        MediaPlayerStat.setMediaPlayerStatHandler(null);
    }

    @Test
    public void playingMovesTheStatesInOrderAndReportsEachCallbackAndTheStats() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new DiabloStart(app, TestOptions.appOptions()).execute();
        File video = new File(app.getFilesDir(), "small.mp4");
        // Only a few header bytes are written; what the player reports comes from the media info
        // below, not from the file.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // What a decoder would report for this file: 1 s long, 320x180, a first frame at 10 ms, 100 ms of
        // buffering at 300 ms.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // The shadow does not call the size listener on its own, so the event reaches it through
        // the private field.
        info.scheduleEventAtOffset(10, (mp, smp) -> ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(
                mp, "mOnVideoSizeChangedListener").onVideoSizeChanged(mp, 320, 180));
        info.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        info.scheduleEventAtOffset(100, (mp, smp) -> ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(
                mp, "mOnBufferingUpdateListener").onBufferingUpdate(mp, 50));
        info.scheduleBufferUnderrunAtOffset(300, 100);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), info);
        List<ShadowMediaPlayer> engines = new ArrayList<>();
        // Keeps each ShadowMediaPlayer as it is created, so the test can later raise an error on
        // the underlying engine.
        ShadowMediaPlayer.setCreateListener((mp, smp) -> engines.add(smp));
        List<String> stats = new ArrayList<>();
        // Each stat is recorded as its tag and the k2 parameter, which the expected list shows to
        // be the player type.
        MediaPlayerStat.setMediaPlayerStatHandler((tag, params) -> stats.add(tag + " " + params.get("k2")));
        List<String> calls = new ArrayList<>();
        AbsPlayerController recorder = new AbsPlayerController() {
            @Override
            public void onStateChanged(IMediaPlayer mp, int newState, int oldState) {
                calls.add("onStateChanged" + newState);
            }

            @Override
            public void onPrepared(IMediaPlayer mp) {
                calls.add("onPrepared");
            }

            @Override
            public void onRenderingStarted(IMediaPlayer mp) {
                calls.add("onRenderingStarted");
            }

            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                calls.add("onSeekComplete");
            }

            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                calls.add("onBufferingUpdate");
            }

            @Override
            public void onCompletion(IMediaPlayer mp) {
                calls.add("onCompletion");
            }

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Returns true, marking the info as handled.
                return calls.add("onInfo");
            }

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return calls.add("onError");
            }

            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                calls.add("onVideoSizeChanged");
            }
        };
        IMediaPlayer player = DiablobaseMedia.getInstance().createMediaPlayer(app, "SYSTEM");
        // The recorder is bound before the data source is set, so no state change from preparing
        // is missed.
        recorder.bindPlayer(player);
        player.setDataSource(video.getPath());
        player.prepareAsync();
        // idle(0) runs only work due now, which here is the preparation with its zero delay.
        idle(0);
        player.start();
        // From start, 350 ms covers the rendering start at 10 ms, the buffering update at 100 ms
        // and the underrun beginning at 300 ms. The next 100 ms reaches 450 ms, past the
        // underrun's end at 400 ms.
        idle(350);
        idle(100);
        player.pause();
        player.start();
        // Pause and start give their state changes at once, and the seek to 600 ms completes in
        // the idle(0) that follows.
        player.seekTo(600);
        idle(0);
        // 500 ms from the 600 ms position runs past the 1000 ms duration, so playback completes.
        idle(500);
        player.stop();
        // After stop, the error is raised straight on the shadow engine, giving the error callback
        // and one more state change before release.
        engines.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        player.release();

        // Order matters here: each state change sits between the callbacks caused by the same
        // step.
        assertEquals(List.of("onStateChanged1", "onPrepared", "onVideoSizeChanged", "onStateChanged2",
                "onRenderingStarted", "onInfo", "onBufferingUpdate", "onStateChanged3", "onInfo",
                "onStateChanged2", "onInfo", "onStateChanged4", "onStateChanged2", "onSeekComplete",
                "onStateChanged6", "onCompletion", "onStateChanged5", "onStateChanged8", "onError",
                "onStateChanged0"), calls);
        assertEquals(List.of("media_play_start SYSTEM", "media_play_prepared SYSTEM",
                "media_play_render_start SYSTEM", "media_play_buffer_start SYSTEM",
                "media_play_buffer_end SYSTEM", "media_play_end SYSTEM", "media_play_start SYSTEM",
                "media_play_end SYSTEM"), stats);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
