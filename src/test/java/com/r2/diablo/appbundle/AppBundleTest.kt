/*
 * Defines a demo split as its APK would ship it and tests split installation on MainApplication
 * against a local StandInServer. Each test launches the app, waits until split info for demo is
 * known, and builds the MainActivity the app started. Installs are then driven through Navigation
 * and the installer activity, the DiabloAppBundle page bridge, AppBundleNavigation, AabBundle, the
 * silent install queue and the group downloader. AabModules is cleared after each test so every
 * install starts from nothing.
 */
package com.r2.diablo.appbundle

import android.app.Activity
import android.os.Bundle
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.WVPluginManager
import android.view.View
import android.widget.TextView
import com.r2.diablo.arch.component.navigation.Navigation
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment
import com.r2.diablo.arch.componnent.gundamx.core.FragmentHelper
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener
import com.r2.diablo.arch.mpass.launcher.R
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity
import com.r2.diablo.arch.mpass.launcher.startup.settle
import com.r2.diablo.arch.mpass.launcher.startup.waitFor
import com.r2.diablo.arch.mpass.launcher.MainApplication
import com.r2.diablo.arch.mpass.launcher.startup.launch
import com.r2.diablo.arch.mpass.launcher.startup.tap
import com.r2.diablo.middleware.core.AabApplication
import com.r2.diablo.middleware.core.AabBaseEngine
import com.r2.diablo.middleware.core.AabModules
import com.r2.diablo.middleware.core.AabModulesLoadCallBack
import com.r2.diablo.middleware.core.DefaultObtainUserConfirmationDialog
import com.r2.diablo.middleware.core.IAabModuleHandleCallBack
import com.r2.diablo.middleware.core.IAabModuleObserver
import com.r2.diablo.middleware.core.IAppBundleService
import com.r2.diablo.middleware.core.splitdownload.DownloadCallback
import com.r2.diablo.middleware.core.splitdownload.DownloadRequest
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfoManagerService
import com.r2.diablo.middleware.installer.DynamicFeatureInstallerEvent
import com.r2.diablo.middleware.installer.MiddlewareComponentInstaller
import com.r2.diablo.middleware.installer.SilenceInstallManager
import com.r2.diablo.middleware.installer.SilenceInstallUtil
import com.r2.diablo.middleware.installer.downloader.SpliteDownloader
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File

/** A split as its APK would hold it: its Application, engine, observer, service and page. */
class DemoSplitApplication : AabApplication() {
    /**
     * An engine whose creation always reports success and whose teardown does nothing.
     */
    override fun createAppBundleEngine(bundleName: String): AabBaseEngine = object : AabBaseEngine(bundleName) {
        override fun onCreated(bundle: Bundle) = true
        override fun onDestroy() {}
    }
    /**
     * Matches the split name demo that the tests install.
     */
    override fun getBundleName() = "demo"
    /**
     * The observer class for this split; the test later fetches its instance through
     * AabModules.getAabModuleObserver.
     */
    override fun getAabModuleInterface() = DemoSplitObserver::class.java
}

interface DemoSplitService : IAppBundleService

class DemoSplitObserver : IAabModuleObserver() {
    /**
     * One fixed instance, so the service lookup can be checked by identity.
     */
    val service = object : DemoSplitService {}
    /**
     * Every event succeeds and echoes its data back.
     */
    override fun onEvent(event: String, data: Bundle?, callBack: IAabModuleHandleCallBack) = callBack.onSuccess(data)
    /**
     * clazz.cast throws ClassCastException unless the requested type is one the service
     * implements, such as DemoSplitService.
     */
    override fun <T : IAppBundleService> getAppBundleService(clazz: Class<T>): T = clazz.cast(service)
}

class DemoSplitPage : BaseFragment() {
    /**
     * Returns null, so no host activity class is declared for the page.
     */
    override fun getHostActivity(): Class<*>? = null
}

/** Split install against the stand-in server's split info and split APKs, after InitNavigation has set it up. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class AppBundleTest {
    companion object {
        /**
         * Shared by all tests: started once before the class and stopped after it.
         */
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun serve() {
            server = StandInServer.start(0).pointApp()
        }

        @AfterClass @JvmStatic
        fun stop() = server.stop()
    }

    private lateinit var host: MainActivity
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // Split info for demo must be known before any install can resolve it. host is built from
        // the intent the app itself started, so it is the app's own MainActivity.
        launch()
        tap()
        assertTrue(waitFor { SplitInfoManagerService.getInstance().getSplitInfo("demo") != null })
        host = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @After
    fun clear() = AabModules.clear()

    /**
     * Null when there is no result bundle or no installResult entry.
     */
    private fun event(result: Bundle?) = result?.getSerializable("installResult") as DynamicFeatureInstallerEvent?

    private fun page(action: String, params: String): String? {
        var answer: String? = null
        WVPluginManager.call(host, "DiabloAppBundle", action, params, WVCallBackContext { _, json -> answer = json })
        waitFor { answer != null }
        return answer
    }

    /**
     * The host must have started the installer activity next; the installer is built from that
     * very intent so it sees the requested splits.
     */
    private fun installer(): ActivityController<MiddlewareComponentInstaller> {
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(MiddlewareComponentInstaller::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MiddlewareComponentInstaller::class.java, intent).setup()
    }

    /**
     * Reads the split name that navigation put into the top page's arguments; null when the top
     * fragment is not a DemoSplitPage.
     */
    private fun openedSplit(): String? {
        settle()
        val top = FragmentHelper.getBackStackTopFragment(host.supportFragmentManager)
        return (top as? DemoSplitPage)?.bundleArguments?.getString("diablo_dynamic_feature")
    }

    @Test
    fun navigationToASplitPageInstallsTheSplitThenOpensThePage() {
        // DemoSplitPage lives in the demo split, which is not yet installed, so the jump goes
        // through the installer first.
        Navigation.jumpTo(Navigation.Action(DemoSplitPage::class.java.name, Bundle()))
        settle()
        val controller = installer()
        val dialog = controller.get()
        assertTrue(waitFor { dialog.isFinishing })
        // The dialog finished on its own; the controller then takes it through the rest of its
        // lifecycle.
        controller.pause().stop().destroy()
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).resultCode)
        // The result lists exactly the installed module, and that module is an instance of the
        // split's Application.
        assertEquals(listOf("demo"), shadowOf(dialog).resultIntent.getStringArrayListExtra("moduleNames"))
        assertTrue(AabModules.getAabModule("demo") is DemoSplitApplication)
        assertEquals("demo", openedSplit())

        // Installed now: the page opens at once.
        host.supportFragmentManager.popBackStackImmediate()
        Navigation.jumpTo(Navigation.Action(DemoSplitPage::class.java.name, Bundle()))
        assertNull(shadowOf(host).nextStartedActivity)
        assertEquals("demo", openedSplit())
    }

    @Test
    fun theInstallDialogShowsAFailureOffersRetryAndCancels() {
        // LostPage belongs to the split lost, whose install fails here, so the dialog ends up
        // showing its retry button.
        Navigation.jumpTo(Navigation.Action("com.r2.diablo.appbundle.LostPage", Bundle()))
        settle()
        val controller = installer()
        val dialog = controller.get()
        val retry = dialog.findViewById<View>(R.id.split_install_retry_button)
        assertTrue(waitFor { retry.visibility == View.VISIBLE })
        // Cancel finishes the dialog at once, and nothing is registered for lost.
        dialog.findViewById<View>(R.id.split_install_cancel_button).performClick()
        assertTrue(dialog.isFinishing)
        controller.pause().stop().destroy()
        assertNull(AabModules.getAabModule("lost"))
    }

    @Test
    fun aLargeDownloadIsConfirmedByTheUserFirst() {
        // BigPage's split is large enough that the installer first asks for confirmation in
        // another activity, started for result.
        Navigation.jumpTo(Navigation.Action("com.r2.diablo.appbundle.BigPage", Bundle()))
        settle()
        val controller = installer()
        val dialog = controller.get()
        settle()
        val ask = shadowOf(dialog).nextStartedActivityForResult.intent
        val confirm = Robolectric.buildActivity(DefaultObtainUserConfirmationDialog::class.java, ask).setup().get()
        // The prompt shows the download size, 20.00 MB, before the user confirms.
        assertTrue(confirm.findViewById<TextView>(R.id.user_conformation_tv).text.contains("20.00 MB"))
        confirm.findViewById<View>(R.id.user_confirm).performClick()
        assertTrue(waitFor { dialog.isFinishing })
        controller.pause().stop().destroy()
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).resultCode)
    }

    @Test
    fun thePageBridgeInstallsAndAnswersQueries() {
        // Each bridge answer is JSON with a boolean result: demo installs silently and is then
        // loaded, lost is not installed, and an unknown split fails.
        assertTrue(page("install", "{\"split\":\"demo\",\"silence\":true}")!!.contains("\"result\":true"))
        assertTrue(page("isLoaded", "{\"split\":\"demo\"}")!!.contains("\"result\":true"))
        assertTrue(page("isInstalled", "{\"split\":\"lost\"}")!!.contains("\"result\":false"))
        assertTrue(page("install", "{\"split\":\"nosuch\"}")!!.contains("\"result\":false"))
        val info = server.baseUrl() + "/files/splits/preload_info.json"
        // preInstall fetches a preload list from the server; afterwards split extra counts as
        // installed.
        assertTrue(page("preInstall", "{\"url\":\"$info\"}")!!.contains("\"result\":true"))
        assertTrue(page("isInstalled", "{\"split\":\"extra\"}")!!.contains("\"result\":true"))
        // nav opens the page through the bridge, tagged with its split as in navigation.
        assertTrue(page("nav", "{\"targetClass\":\"${DemoSplitPage::class.java.name}\"}")!!.contains("\"result\":true"))
        assertEquals("demo", openedSplit())
    }

    @Test
    fun appBundleNavigationHandsOutTheSplitAndItsServiceOnceInstalled() {
        val answers = ArrayList<Any?>()
        val callBack = object : AabModulesLoadCallBack {
            override fun onSuccess(application: AabApplication?) { answers.add(application) }
            override fun onFailed(msg: String) { answers.add(msg) }
        }
        // Before any install the synchronous lookup returns null; the two calls below answer
        // asynchronously through callBack.
        assertNull(AppBundleNavigation.getAppBundle("demo"))
        AppBundleNavigation.getAppBundle("demo", AppBundleLoadType.LOAD_INSTALL_SILENCE, callBack)
        AppBundleNavigation.getAppBundle("nosuch", AppBundleLoadType.LOAD_INSTALL_SILENCE, callBack)
        assertTrue(waitFor { answers.size == 2 })
        // The unknown split answers first with its message, then demo answers with the same
        // instance the lookup now returns.
        assertEquals("unknown split nosuch", answers[0])
        assertSame(AppBundleNavigation.getAppBundle("demo"), answers[1])
        val observer = AabModules.getAabModuleObserver<DemoSplitObserver>("demo")
        // The service comes from the split's observer and is the very object that observer holds.
        assertSame(observer.service, AppBundleNavigation.getAppBundleService(DemoSplitService::class.java))
    }

    @Test
    fun aabBundleInstallsOnACoroutine() {
        val answers = ArrayList<Any?>()
        val callBack = object : AabModulesLoadCallBack {
            override fun onSuccess(application: AabApplication?) { answers.add(application) }
            override fun onFailed(msg: String) { answers.add(msg) }
        }
        // The first answer is the split's Application; the failing split answers with the code
        // "-6" as a string.
        AabBundle.startInstall("demo", AppBundleLoadType.LOAD_INSTALL_SILENCE, callBack)
        assertTrue(waitFor { answers.size == 1 })
        assertTrue(answers[0] is DemoSplitApplication)
        AabBundle.startInstall("lost", AppBundleLoadType.LOAD_INSTALL_SILENCE, callBack)
        assertTrue(waitFor { answers.size == 2 })
        assertEquals("-6", answers[1])
    }

    @Test
    fun silentInstallsRunOneAtATimeAndEachIsReportedOnce() {
        val results = ArrayList<String>()
        for (split in listOf("lost", "demo")) {
            // Both installs go into the queue at once; each listener checks that only one install
            // is running when it reports.
            SilenceInstallManager.getInstance().queueInstance(SilenceInstallUtil(arrayListOf(split), object : IResultListener() {
                override fun onResult(result: Bundle?) {
                    results.add(split + " " + event(result)!!.isSuccess)
                    assertEquals(1, SilenceInstallManager.getInstance().getIsQueueSilenceInstalling().size)
                }
            }))
        }
        assertTrue(waitFor { results.size == 2 })
        settle()
        // Results arrive in queue order, the failure included, and the queue is empty afterwards.
        assertEquals(listOf("lost false", "demo true"), results)
        assertNotNull(AabModules.getAabModule("demo"))
        assertTrue(SilenceInstallManager.getInstance().getAllQueueSilence().isEmpty())
    }

    @Test
    fun theGroupDownloaderFetchesSplitApksAndReportsAFailure() {
        val dir = File(app.filesDir, "group").path
        val events = ArrayList<String>()
        val callback = object : DownloadCallback {
            override fun onStart() {}
            override fun onProgress(currentSize: Long) {}
            override fun onCompleted() { events.add("completed") }
            override fun onCanceled() { events.add("canceled") }
            override fun onError(errorCode: Int, reason: String) { events.add("error") }
        }
        val base = server.baseUrl() + "/files/splits/"
        val downloader = SpliteDownloader()
        // Task 1 sends one request over HTTP and one from assets. The group completes once, and
        // demo.apk's length matches the 162 given in its request.
        downloader.startDownload(1, listOf(DownloadRequest(base + "demo.apk", dir, "demo.apk", "demo", 162),
            DownloadRequest("assets://x.apk", dir, "x.apk", "x", 1)), callback)
        assertTrue(waitFor { events.size == 1 })
        assertEquals("completed", events[0])
        assertEquals(162L, File(dir, "demo.apk").length())
        // lost.apk cannot be fetched, so task 2 reports error rather than completed.
        downloader.startDownload(2, listOf(DownloadRequest(base + "lost.apk", dir, "lost.apk", "lost", 100)), callback)
        assertTrue(waitFor { events.size == 2 })
        assertEquals("error", events[1])
    }
}
