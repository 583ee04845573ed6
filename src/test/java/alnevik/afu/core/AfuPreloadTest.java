/*
 * Drives the upgrade path end to end under Robolectric. apk() builds upgrade APKs by running aapt,
 * preload() feeds one to AfuPreloadHelper and replays the started intent on the one
 * AfuPreloadService, and the listener records each outcome in events. The first test rejects an
 * older version and a foreign signer and installs a good one. It then checks the broadcast and the
 * preload process's exit, and starts a fresh MainApplication to load the upgrade. The second
 * plants a broken version and an outdated one under versions/ and expects AfuRuntime to leave the
 * app as it was. aapt and the framework resource package must exist on the machine running the
 * tests.
 */
package alnevik.afu.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.r2.diablo.arch.mpass.launcher.MainApplication;

import alnevik.afu.core.preload.AfuPreloadCompleteReceiver;
import alnevik.afu.core.preload.AfuPreloadHelper;
import alnevik.afu.core.preload.AfuPreloadService;
import alnevik.afu.core.version.VersionUtils;

/**
 * AfuPreloadService, started and bound as the upgrade controller does, checks an upgrade APK
 * (the manifest packaged against the build's resource package) and installs it into versions/N;
 * the next start loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class AfuPreloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Outcomes in arrival order, either "complete" or a failure message; preload reads the one
     * added after its call.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Gives every built APK a fresh name (upgrade0.apk, upgrade1.apk, …); the third build is
     * upgrade2.apk, which the first test expects deleted after install.
     */
    private int apks;
    /**
     * One service instance serves both the bind set up in the test and the replayed start command.
     */
    private final AfuPreloadService service = Robolectric.setupService(AfuPreloadService.class);

    /** An upgrade APK of that version: the app's manifest packaged against the build's resource package, with a library. */
    private File apk(String versionName) throws Exception {
        File dir = app.getCacheDir(), apk = new File(dir, "upgrade" + apks++ + ".apk");
        // The library goes under the first ABI the runtime reports, the same relative path aapt
        // gives its entry.
        String so = "lib/" + Build.SUPPORTED_ABIS[0] + "/libafu.so";
        new File(dir, so).getParentFile().mkdirs();
        new FileWriter(new File(dir, so)).append("so").close();
        // --replace-version lets --version-name override the manifest's version, and each -I links
        // against a resource package so the manifest's references resolve; run fails the test on a
        // non-zero exit.
        run(dir, "aapt", "package", "-f", "--replace-version", "--version-name", versionName, "-M",
                new File("src/main/AndroidManifest.xml").getAbsolutePath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-I", new File("target/app-resources.ap_").getAbsolutePath(), "-F", apk.getName());
        // Adding from dir keeps the relative lib/… path as the entry name.
        run(dir, "aapt", "add", apk.getName(), so);
        return apk;
    }

    /** Preloads an APK of that version, signed (as its parsed info says) by signer; gives the result. */
    private String preload(String versionName, Signature signer) throws Exception {
        File apk = apk(versionName);
        // android-all reads no JAR signature on the JVM (its zip access is native): the signer comes with the parsed info.
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_META_DATA);
        info.signatures = new Signature[]{signer};
        // Registered for versions/1/upgrade.so rather than the built APK's path, so a lookup of
        // the installed copy returns this info with the chosen signer.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(AfuPaths.getBaseDir(app), "versions/1/upgrade.so").getPath(), info);

        // Only events added after this point belong to this call.
        int seen = events.size();
        AfuPreloadHelper.getInstance(app).startPreloadService(apk.getPath());
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // Robolectric records the start request without running it; handing the last started
        // intent to onStartCommand runs the preload.
        service.onStartCommand(started.get(started.size() - 1), 0, 1);
        // Polls up to 200 times at 20 ms (about 4 s), idling the main looper each time so posted
        // callbacks reach the listener; events.get throws if nothing arrived.
        for (int i = 0; i < 200 && events.size() == seen; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return events.get(seen);
    }

    private static void run(File dir, String... command) throws Exception {
        // inheritIO shows the tool's output in the test log; the assertion needs exit status 0.
        assertEquals(0, new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor());
    }

    @Test
    public void preloadChecksTheApkAndInstallsIt() throws Exception {
        // Only equality of these signatures matters: own becomes the installed app's, other
        // differs from it.
        Signature own = new Signature("0a0b"), other = new Signature("0c0d");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{own};
        // Binding to AfuPreloadService hands back this test's service binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AfuPreloadService.class), service.onBind(null));
        AfuPreloadHelper.getInstance(app).addListener(new AfuPreloadHelper.PreloadListenerAdapter() {
            @Override
            public void onAfuPreloadComplete(String apkPath) {
                events.add("complete");
            }

            @Override
            public void onAfuPreloadFailed(String apkPath, int errCod, String message) {
                events.add(message);
            }
        });

        // Version 0.9 is below the installed version name and is refused first; 2.0 signed by
        // other is refused on its signature; neither leaves versions/1 behind.
        assertEquals("java.lang.IllegalStateException: less version name", preload("0.9", own));
        assertEquals("java.lang.SecurityException: different signature", preload("2.0", other));
        File version = new File(AfuPaths.getBaseDir(app), "versions/1");
        assertFalse(version.exists());

        // The third APK is installed as versions/1/upgrade.so with its library under lib/arm, and
        // the built upgrade2.apk is deleted.
        assertEquals("complete", preload("2.0", own));
        assertTrue(new File(version, "upgrade.so").isFile());
        assertTrue(new File(version, "lib/arm/libafu.so").isFile());
        assertFalse(new File(app.getCacheDir(), "upgrade2.apk").exists());
        // Idling the main looper first lets a posted broadcast be recorded before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent done = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AfuPreloadCompleteReceiver.ACTION_PRELOAD_COMPLETE, done.getAction());
        assertEquals("2.0", done.getStringExtra(AfuPreloadCompleteReceiver.KEY_UPGRADE_VERSION));

        // Once the main process is gone, the preload process ends itself.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        // Waits up to 100 × 50 ms for the service to see the empty process list and kill its own
        // pid.
        for (int i = 0; i < 100 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The next start: the app's Application loads versions/1 through AfuRuntime and its hooks and
        // hands the host's own state to the upgrade's Application (here the same classes: no dex loads on the JVM).
        AfuBaseApplication next = new MainApplication();
        next.attachBaseContext(app.getBaseContext());
        // The upgrade's Application, created by the host while attaching.
        AfuBaseApplication upgrade = (AfuBaseApplication) next.getUpgradeApplication();
        assertTrue(upgrade.isUpgrade());
        // The upgrade is given the host's version, 1.0.0, as its origin.
        assertEquals("1.0.0", upgrade.getOriginVersionName());
        // sourceDir now points at the installed upgrade, so lookups through the application info
        // use it.
        assertEquals(new File(version, "upgrade.so").getPath(), app.getApplicationInfo().sourceDir);
        assertEquals("2.0_1", VersionUtils.getCurrentVersionId(app));
        // The upgrade's attach registers the preload-complete receiver, for this app's processes only.
        ShadowApplication.Wrapper receiver = null;
        // Keeps the last registered AfuPreloadCompleteReceiver; if none is registered, the next
        // assertion throws NullPointerException.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            receiver = wrapper.broadcastReceiver instanceof AfuPreloadCompleteReceiver ? wrapper : receiver;
        }
        // Only the not-exported bit is checked, whatever other flags are set.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
    }

    /** A version that can't be loaded leaves the app as it was: hooks already installed are restored. */
    @Test
    public void aVersionThatFailsToLoadIsNotUsed() throws Exception {
        // Builds versions/1 by hand: a library plus an APK whose Application class can't be found.
        File versions = new File(AfuPaths.getBaseDir(app), "versions");
        new File(versions, "1/lib/arm").mkdirs();
        new FileWriter(new File(versions, "1/lib/arm/libafu.so")).append("so").close();
        File upgrade = new File(versions, "1/upgrade.so");
        apk("2.0").renameTo(upgrade);
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(upgrade.getPath(), 0);
        // A class name that isn't on the classpath, registered as the planted file's parsed info.
        info.applicationInfo.className = "alnevik.afu.MissingApplication";
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(upgrade.getPath(), info);
        // State before loading, kept to show it is restored after the failure.
        String sourceDir = app.getApplicationInfo().sourceDir;
        Resources resources = app.getResources();

        AfuRuntime runtime = new AfuRuntime(app);
        // Loading fails at the application step, the first entry of the stat list; sourceDir and
        // Resources stay the same objects and versions/1 is kept on disk.
        assertFalse(runtime.loadUpgrade());
        assertEquals("application", runtime.getStatList().get(0).get("step"));
        assertEquals(sourceDir, app.getApplicationInfo().sourceDir);
        assertSame(resources, app.getResources());
        assertTrue(upgrade.exists());

        // The newest version, older than the installed app, is dropped.
        new File(versions, "2/lib/arm").mkdirs();
        new FileWriter(new File(versions, "2/lib/arm/libafu.so")).append("so").close();
        apk("0.9").renameTo(new File(versions, "2/upgrade.so"));
        // A fresh AfuRuntime reads the directories again; loading must fail and versions/2 must be
        // gone afterwards.
        assertFalse(new AfuRuntime(app).loadUpgrade());
        assertFalse(new File(versions, "2").exists());
    }
}
