/*
 * Checks how ZipPackInfoHelper reads key=value lines from an APK's zip comment, and how
 * ChannelUtil falls back when the comment gives no usable channel. The apk helper writes a small
 * zip with an optional comment, and the tests point the application's sourceDir at it. The channel
 * test swaps in a map-backed key-value storage and a channel adapter. It restores both in a
 * finally block because ChannelUtil and EnvironmentSettings keep them across calls.
 */
package com.r2.diablo.arch.library.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.keyvaluestorage.IKeyValueStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A packer writes "key=value" lines into the APK's zip comment: the pull-up url and the channel. */
@RunWith(RobolectricTestRunner.class)
public class ApkCommentTest {

    private static final String PULL_UP = "yzb://web.9game.cn/open?pageType=home&pullUpFrom=apk";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pullUpUrlIsReadFromTheInstalledApkComment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The comment holds a channel line "c=2|x" and a pullup line, each ending in a newline.
        app.getApplicationInfo().sourceDir = apk("c=2|x\npullup=" + PULL_UP + "\n").getPath();
        String sourceDir = app.getApplicationInfo().sourceDir;

        assertEquals(PULL_UP, ZipPackInfoHelper.readPullUpSrting(sourceDir));
        // readCH returns the value of the c line exactly as written, bar included.
        assertEquals("2|x", ZipPackInfoHelper.readCH(sourceDir));
        // A key with no line in the comment reads as null.
        assertNull(ZipPackInfoHelper.readProperty(sourceDir, "absent"));
        // A zip with no comment and a path with no file both read as null rather than throwing.
        assertNull(ZipPackInfoHelper.readPullUpSrting(apk(null).getPath()));
        assertNull(ZipPackInfoHelper.readPullUpSrting(new File(tmp.getRoot(), "missing.apk").getPath()));
    }

    @Test
    public void channelIdWithoutAUsableCommentComesFromTheAdapterAndIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnvironmentSettings.getInstance().setApplication(app);
        Map<String, String> stored = new HashMap<>();
        // A dynamic proxy stands in for IKeyValueStorage: any put records the key and value, and
        // every other call returns the stored value, or the second argument as the default.
        EnvironmentSettings.getInstance().setKeyValueStorage((IKeyValueStorage) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IKeyValueStorage.class}, (proxy, method, args) -> {
                    if (method.getName().equals("put")) {
                        stored.put((String) args[0], (String) args[1]);
                        return null;
                    }
                    return stored.getOrDefault((String) args[0], (String) args[1]);
                }));
        // "2|x" is no channel form ChannelUtil accepts, so the adapter is asked.
        app.getApplicationInfo().sourceDir = apk("c=2|x\n").getPath();
        // Clears any cached channel id so getChannelId reads its sources again.
        ChannelUtil.setChannelId(null);
        ChannelUtil.setAdapter(() -> "adapter_ch");
        try {
            assertEquals("adapter_ch", ChannelUtil.getChannelId());
            // The adapter's id is saved under pref_channel_id.
            assertEquals("adapter_ch", stored.get("pref_channel_id"));

            // The next launch takes the stored id first.
            ChannelUtil.setChannelId(null);
            ChannelUtil.setAdapter(() -> "other");
            // With the cache cleared and a different adapter set, the stored id still wins.
            assertEquals("adapter_ch", ChannelUtil.getChannelId());
        } finally {
            // Resets the static state so later tests see neither this adapter, this id nor this
            // storage.
            ChannelUtil.setAdapter(null);
            ChannelUtil.setChannelId(null);
            EnvironmentSettings.getInstance().setKeyValueStorage(null);
        }
    }

    private File apk(String comment) throws Exception {
        File f = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            // One entry is written so the file is a well-formed zip even when no comment is set.
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
            if (comment != null) {
                zip.setComment(comment);
            }
        }
        return f;
    }
}
