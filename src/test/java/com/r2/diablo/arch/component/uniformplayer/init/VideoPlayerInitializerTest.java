/*
 * Places a test player plugin as a native library file, runs VideoPlayerInitializer for a player
 * type, then asks VideoPlayerManager for that player twice. The initializer leaves a copy of the
 * plugin in a versioned folder under files, with a dex cache directory beside it, and reports the
 * factory loaded. The manager then hands the same cached player to both requests.
 */
package com.r2.diablo.arch.component.uniformplayer.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norrirel.videoplayer.api.base.UVideoPlayerProxy;
import com.norrirel.videoplayer.loader.LoadVideoPlayerFactoryCallback;
import com.norrirel.videoplayer.loader.TestPlugin;
import com.r2.diablo.arch.component.uniformplayer.loader.VideoPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The player plugin, installed with the app, is prepared, loaded and its player cached. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerInitializerTest {

    @Test
    public void copiesThePluginLoadsItAndTheManagerCachesThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File libDir = new File(app.getFilesDir().getParentFile(), "lib");
        // Points the app's native library directory at a lib folder beside files, where the plugin
        // is written.
        app.getApplicationInfo().nativeLibraryDir = libDir.getPath();
        TestPlugin.write(new File(libDir, "videoplayer_impl_taobao.so"));
        List<Object> results = new ArrayList<>();

        VideoPlayerInitializer.execute(app, "TAO_BAO", new LoadVideoPlayerFactoryCallback() {
            @Override
            public void onLoadVideoPlayerFactorySuccess() {
                results.add("factory loaded");
            }

            @Override
            public void onLoadVideoPlayerFactoryFail(int errorCode, String errorMsg) {
                results.add("fail " + errorMsg);
            }
        });
        // Runs the main-looper work the initializer queued, so its callback has been delivered
        // before the manager is used.
        shadowOf(Looper.getMainLooper()).idle();
        VideoPlayerManager manager = VideoPlayerManager.getInstance(app);
        VideoPlayerManager.Callback callback = new VideoPlayerManager.Callback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                results.add("fail " + errorMsg);
            }

            @Override
            public void onSuccess(UVideoPlayerProxy player) {
                results.add(player);
            }
        };
        manager.getVideoPlayer("TAO_BAO", callback);
        shadowOf(Looper.getMainLooper()).idle();
        // The second request gets no idle, so the cached player must reach the callback right
        // away; this is why the list already holds three entries when checked.
        manager.getVideoPlayer("TAO_BAO", callback);

        assertTrue(new File(app.getFilesDir(), "uniform_video_player_taobao/999999/videoplayer_impl_taobao.so").isFile());
        assertTrue(new File(app.getFilesDir(), "uniform_video_player_taobao/999999/dex_cache").isDirectory());
        assertEquals("factory loaded", results.get(0));
        // The three entries are the factory message and the same player twice, with no fail entry.
        assertEquals(3, results.size());
        assertSame(results.get(1), results.get(2));
        assertEquals("1.0.0", manager.getVideoPlayerVersionName());
    }
}
