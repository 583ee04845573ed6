/*
 * Starts the app through DiabloStart with TestOptions, then asks the DiablobaseMedia singleton for
 * players by type name, both directly and through CreateMediaPlayerCallback. Async results are
 * collected into a list in callback order, and the main looper is idled so the callbacks can run.
 * The second test covers a plugin type whose plugin is absent. There, a numbered directory is
 * created first and is expected to be removed, and the callback receives a SYSTEM player rather
 * than an error.
 */
package com.r2.diablo.base.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norrirel.videoplayer.api.IMediaPlayer;
import com.r2.diablo.arch.component.uniformplayer.adapter.MediaPlayerAdapter;
import com.r2.diablo.arch.mpass.launcher.task.DiabloStart;
import com.r2.diablo.base.TestOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The media module, registered with the app's framework and started as a caller starts it. */
@RunWith(RobolectricTestRunner.class)
public class DiablobaseMediaTest {

    @Test
    public void initializeThenCreateGivesSystemAndTaobaoPlayersSyncAndAsync() {
        Application app = RuntimeEnvironment.getApplication();
        new DiabloStart(app, TestOptions.appOptions()).execute();
        DiablobaseMedia media = DiablobaseMedia.getInstance();

        // initialize is called here before players are created. The second test calls
        // createMediaPlayerAsync without it.
        media.initialize();
        // Without a type argument, the player comes back with the same core type as the second
        // async request, and with state 0.
        IMediaPlayer byDefault = media.createMediaPlayer(app);
        IMediaPlayer system = media.createMediaPlayer(app, "SYSTEM");
        List<String> async = new ArrayList<>();
        MediaPlayerAdapter.CreateMediaPlayerCallback callback = new MediaPlayerAdapter.CreateMediaPlayerCallback() {
            @Override
            public void onSuccess(IMediaPlayer mediaPlayer) {
                async.add(mediaPlayer.getPlayerCoreType());
            }

            @Override
            public void onError(int errorCode, String msg) {
                async.add("error " + errorCode);
            }
        };
        // The list is expected in request order, so after one idle both callbacks must have run,
        // SYSTEM first.
        media.createMediaPlayerAsync(app, "SYSTEM", callback);
        media.createMediaPlayerAsync(app, "TAO_BAO", callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("TAO_BAO", byDefault.getPlayerCoreType());
        assertEquals(0, byDefault.getState());
        assertEquals("SYSTEM", system.getPlayerCoreType());
        assertEquals(List.of("SYSTEM", "TAO_BAO"), async);
    }

    /** A plugin type with no plugin installed is prepared, fails to load, and gives the system player. */
    @Test
    public void aPluginTypeThatFailsToLoadFallsBackToTheSystemPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new DiabloStart(app, TestOptions.appOptions()).execute();
        // This numbered directory under the plugin's files directory must be gone afterwards,
        // showing that preparing the plugin type clears what it finds there.
        File stale = new File(app.getFilesDir(), "uniform_video_player_aliyun/999999");
        stale.mkdirs();
        List<String> async = new ArrayList<>();

        DiablobaseMedia.getInstance().createMediaPlayerAsync(app, "ALI_YUN", new MediaPlayerAdapter.CreateMediaPlayerCallback() {
            @Override
            public void onSuccess(IMediaPlayer mediaPlayer) {
                async.add(mediaPlayer.getPlayerCoreType());
            }

            @Override
            public void onError(int errorCode, String msg) {
                async.add("error " + errorCode);
            }
        });
        // The callback may follow background work, so the loop idles and sleeps in 10 ms steps, up
        // to 500 times (about 5 s), until an answer arrives.
        for (int i = 0; i < 500 && async.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertFalse(stale.exists());
        // onError would add "error <code>". A lone "SYSTEM" shows the load failure was turned into
        // a fallback player instead of being reported.
        assertEquals(List.of("SYSTEM"), async);
    }
}
