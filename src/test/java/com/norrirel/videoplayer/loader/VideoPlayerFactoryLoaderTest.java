/*
 * Writes a plugin file where the loader looks for it, loads the TAO_BAO player through the
 * loader's callback, and drives it through UVideoPlayerProxy over a shadowed media file. It then
 * wraps the same plugin class loader in the host's wrapper factory. The main looper clock is
 * advanced by hand, so each callback fires only after the matching idle.
 */
package com.norrirel.videoplayer.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norrirel.videoplayer.api.IMediaPlayer;
import com.norrirel.videoplayer.api.base.UVideoPlayerProxy;
import com.r2.diablo.arch.component.uniformplayer.adapter.wrapper.TaobaoMediaPlayerWrapperFactory;
import com.r2.diablo.arch.component.uniformplayer.player.UniformMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The plugin player loader and the proxies that drive the plugin's player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFactoryLoaderTest {

    @Test
    public void loadsThePluginPlayerAndItsCallbacksComeBackThroughTheProxies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestPlugin.write(new File(app.getFilesDir(), "uniform_video_player_taobao/999999/videoplayer_impl_taobao.so"));
        File video = new File(app.getFilesDir(), "small.mp4");
        video.createNewFile();
        // Robolectric's shadow player treats this path as media lasting 1000 ms with no
        // preparation delay; the empty file just has to exist.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoPlayerFactoryLoader loader = new VideoPlayerFactoryLoader(app, "TAO_BAO");
        List<Object> loaded = new ArrayList<>();
        List<String> calls = new ArrayList<>();

        // A failure is logged into calls, so it would break the final list assertion.
        loader.loadVideoPlayer("TAO_BAO", null, new LoadVideoPlayerCallback() {
            @Override
            public void onLoadVideoPlayerFail(int errorCode, String errorMsg) {
                calls.add("fail " + errorMsg);
            }

            @Override
            public void onLoadVideoPlayerSuccess(Object player) {
                loaded.add(player);
            }
        });
        // Lets the posted load result run; loaded.get(0) throws if nothing was delivered.
        idle(0);
        UVideoPlayerProxy player = new UVideoPlayerProxy(loaded.get(0));
        player.setOnPreparedListener(() -> calls.add("prepared"));
        player.setOnCompletionListener(() -> calls.add("completion"));
        player.setDataSource(video.getPath());
        player.prepare();
        idle(0);
        player.start();
        // 1100 ms passes the 1000 ms duration, so completion fires.
        idle(1100);
        // The host's wrapper factory on the plugin's class loader, as after a dynamic load.
        TaobaoMediaPlayerWrapperFactory factory = new TaobaoMediaPlayerWrapperFactory();
        factory.setDynamicClassloader(loader.getClassLoader());
        // The plugin player under UniformMediaPlayer reports its core type, which ends the
        // expected call list.
        IMediaPlayer uniform = new UniformMediaPlayer(factory.loadFromDynamic(app));
        uniform.setOnPreparedListener(mp -> calls.add("uniform prepared " + mp.getPlayerCoreType()));
        uniform.setDataSource(video.getPath());
        uniform.prepareAsync();
        idle(0);

        assertEquals("1.0.0", loader.getVersionName());
        assertEquals(1000, player.getDuration());
        assertEquals(List.of("prepared", "completion", "uniform prepared TAO_BAO"), calls);
    }

    @Test
    public void anUnknownPlayerTypeFailsThroughTheCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestPlugin.write(new File(app.getFilesDir(), "uniform_video_player_taobao/999999/videoplayer_impl_taobao.so"));
        List<String> calls = new ArrayList<>();

        new VideoPlayerFactoryLoader(app, "UNKNOWN").loadVideoPlayer("UNKNOWN", null, new LoadVideoPlayerCallback() {
            @Override
            public void onLoadVideoPlayerFail(int errorCode, String errorMsg) {
                calls.add("fail " + errorCode);
            }

            @Override
            public void onLoadVideoPlayerSuccess(Object player) {
                calls.add("loaded");
            }
        });
        // Polls up to 500 times at 10 ms each, about 5 seconds, and runs due main-looper work each
        // round, since the failure may be posted from another thread.
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            idle(0);
            Thread.sleep(10);
        }

        // Exactly one failure with code 0 and no success.
        assertEquals(List.of("fail 0"), calls);
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks due by then; 0 runs only what is
     * already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
