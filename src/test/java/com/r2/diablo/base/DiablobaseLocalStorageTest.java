/*
 * Checks DiablobaseLocalStorage and the app's key-value storage, with DiablobaseApp initialized
 * before each test. The first test writes each supported type through the store that LocalExt
 * provides and reads them back through getInstance("mg_sdk"), showing they are one named store. It
 * then reads the SharedPreferences XML file to see what reached disk. The second test stores a
 * VersionInfo through EnvironmentSettings and reads back an equal copy, getting null for a missing
 * key.
 */
package com.r2.diablo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.QueuedWork;

import com.r2.diablo.appbundle.upgrade.model.VersionInfo;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.keyvaluestorage.IKeyValueStorage;
import com.r2.diablo.arch.mpass.base.model.local.LocalExt;
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiablobaseLocalStorageTest {
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        DiablobaseApp.initializeApp(app, TestOptions.appOptions());
    }

    @Test
    public void namedStorageKeepsValuesOnDisk() throws Exception {
        // LocalExt's instance is the store named mg_sdk, as the read-back by that name below
        // shows.
        DiablobaseLocalStorage sdk = LocalExt.Companion.getInstance();
        sdk.put("token", "t-1");
        sdk.put("count", 7);
        sdk.put("last", 1700000000000L);
        sdk.put("ratio", 0.5f);
        sdk.put("first", true);
        sdk.put("gone", "x");
        // A removed key must be absent both from the store and from the written file.
        sdk.remove("gone");

        // Each getter takes a default, which is returned only when the key is absent.
        DiablobaseLocalStorage again = DiablobaseLocalStorage.getInstance("mg_sdk");
        assertEquals("t-1", again.getString("token"));
        assertEquals(7, again.getInteger("count", 0));
        assertEquals(1700000000000L, again.getLong("last", 0));
        assertEquals(0.5f, again.getFloat("ratio", 0f), 0f);
        assertTrue(again.getBool("first", false));
        assertFalse(again.containsKey("gone"));
        // Another name is another store.
        assertFalse(DiablobaseLocalStorage.getDefaultInstance().containsKey("token"));

        // waitToFinish blocks until pending SharedPreferences disk writes have run, so the file is
        // current before it is read.
        QueuedWork.waitToFinish();
        File file = new File(app.getDataDir(), "shared_prefs/mg_sdk.xml");
        String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Checks the raw XML entry for token, including its value.
        assertTrue(stored, stored.contains("name=\"token\">t-1<"));
        assertFalse(stored, stored.contains("\"gone\""));
    }

    @Test
    public void parcelableRoundTripsThroughTheKeyValueStorage() {
        VersionInfo info = new VersionInfo();
        info.setVersionName("1.2.0");
        info.setVersionCode("120");
        info.setSize(2048L);
        IKeyValueStorage storage = EnvironmentSettings.getInstance().getKeyValueStorage();

        storage.put("last_version", info);
        // The class argument lets the stored value be rebuilt as a VersionInfo, with null as the
        // default.
        VersionInfo read = storage.get("last_version", VersionInfo.class, null);

        assertEquals("1.2.0", read.getVersionName());
        assertEquals("120", read.getVersionCode());
        assertEquals(2048L, read.getSize());
        // A missing key returns the given default, here null.
        assertNull(storage.get("no_such_key", VersionInfo.class, null));
    }
}
