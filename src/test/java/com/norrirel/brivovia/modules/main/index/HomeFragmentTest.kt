/*
 * Opens the app the way a launch does, through launch, tap and the MainActivity those start, and
 * checks the Home screen against the game platform served by StandInServer. home builds that
 * MainActivity from the next started intent. top settles the main looper and reads the top
 * fragment of the back stack, and buttons waits for Home and for its button row to fill. The
 * config from the game platform drives the countdown, the description, the buttons and the default
 * button. Tests change what the server returns by stopping it or by serving a rewritten config
 * from the directory named by the standin.data property.
 */
package com.norrirel.brivovia.modules.main.index

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.norrirel.brivovia.modules.main.R
import com.norrirel.brivovia.modules.main.index.fragment.HomeFragment
import com.norrirel.brivovia.modules.main.index.model.api.HomeService
import com.r2.diablo.arch.adapter.sdk.SdkPlatform
import com.r2.diablo.arch.biz.account.AccountInfo
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.body.RequestBody
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment
import com.r2.diablo.arch.componnent.gundamx.core.FragmentHelper
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade
import com.r2.diablo.arch.mpass.browser.fragment.WebFragment
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity
import com.r2.diablo.arch.mpass.launcher.startup.launch
import com.r2.diablo.arch.mpass.launcher.startup.settle
import com.r2.diablo.arch.mpass.launcher.startup.tap
import com.r2.diablo.arch.mpass.launcher.startup.waitFor
import com.r2.diablo.arch.mpass.launcher.stat.LaunchStat
import com.r2.diablo.base.data.DiablobaseData
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess
import standin.StandInServer
import java.io.File
import java.net.URLDecoder
import java.nio.file.Files
import java.time.Duration

/** The Home screen, opened by the app's start (launcher → MainActivity), against the stand-in game platform. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // gundamx outlives the test's app in this JVM: the start makes it anew
        FrameworkFacade::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // pointApp returns the server, which is kept so that stop and the tests can reach it.
        server = StandInServer.start(0).pointApp()
    }

    @After
    fun stop() {
        server.stop()
        // Cleared so that one test's rewritten config is not served in the next test.
        System.clearProperty("standin.data")
    }

    private fun home(link: String? = null): MainActivity {
        // When link is given, the app is started with it as its deep link.
        launch(link)
        tap()
        // The activity is built from the intent the launch started, set up through resume, and
        // settled so Home's first work has run.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().also { settle() }
    }

    private fun top(host: MainActivity): BaseFragment? {
        // Settling first lets pending fragment transactions commit before the back stack is read.
        settle()
        return FragmentHelper.getBackStackTopFragment(host.supportFragmentManager)
    }

    private fun buttons(host: MainActivity): LinearLayout {
        assertTrue(waitFor { top(host) is HomeFragment })
        // The inner wait's result is ignored. The row is returned even if it stays empty, and
        // callers count its children themselves.
        return host.findViewById<LinearLayout>(R.id.ly_btn).also { row -> waitFor { row.childCount > 0 } }
    }

    private fun text(host: MainActivity, id: Int) = host.findViewById<TextView>(id).text.toString()

    /** The top page once the default button's 600 ms have passed. */
    private fun afterDefaultButton(host: MainActivity): BaseFragment? {
        // 700 ms on the main looper clock passes the 600 ms delay with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        return top(host)
    }

    @Test
    fun theConfigShowsCountdownPublishTextAndThePictureBackground() {
        val host = home()
        buttons(host)
        assertEquals("Open beta on July 12", text(host, R.id.timer_desc))
        // The configured 3725 seconds are 1 h 2 min 5 s, and the text is checked for its hours and
        // minutes.
        assertTrue(text(host, R.id.count_down_timer).contains("1时2分"))
        // no material video in the assets: the picture
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.bg_home_pic).visibility)
        assertNotNull(host.findViewById<View>(R.id.bg_home_pic).background)
        assertEquals(View.GONE, host.findViewById<View>(R.id.bg_home_video).visibility)
        // The config request is the last one the game platform received, and it names the game id.
        val sent = server.gamePlatform.requests.last()
        assertEquals("preinstall.config", sent["service"].asString)
        assertEquals(3112663, sent["data"].asJsonObject["gameId"].asInt)
    }

    @Test
    fun afterThePackageTimeTheDownloadTextShowsAndAZeroCountdownStops() {
        val data = Files.createTempDirectory("home").toFile()
        // The stub config with its 3725-second countdown set to zero and the other value replaced
        // by 1000.
        val config = File("stubs/data/gameplatform/preinstall.config.json").readText()
            .replace("\"seconds\":3725", "\"seconds\":0").replace("4102444800000", "1000")
        File(data, "gameplatform").apply { mkdirs() }.resolve("preinstall.config.json").writeText(config)
        // The server is started again after the property is set so that it serves the rewritten
        // file, and pointApp points the app at its new port.
        server.stop()
        System.setProperty("standin.data", data.path)
        server = StandInServer.start(0).pointApp()

        val host = home()
        buttons(host)
        // A countdown of zero stops at 00:00:00.
        assertEquals("00:00:00", text(host, R.id.count_down_timer))
        assertEquals("The full game is out: restart the app to update", text(host, R.id.timer_desc))
    }

    @Test
    fun enabledNamedButtonsShowAndOpenTheirPageOrShare() {
        val host = home()
        val row = buttons(host)
        // six in the config: one disabled, one without a name
        assertEquals(4, row.childCount)

        // The second of the four shown buttons opens a WebFragment over Home that loads the
        // button's url.
        row.getChildAt(1).performClick()
        val page = top(host) as WebFragment
        assertEquals("http://127.0.0.1/community", shadowOf(page.webView).lastLoadedUrl)

        // The fourth button shares: the app starts a chooser around an intent that carries the
        // share text, and it reports the share to the game platform.
        row.getChildAt(3).performClick()
        settle()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Come and play", share.getStringExtra(Intent.EXTRA_TEXT))
        // The report can arrive after the click, so the test waits for it before reading its
        // scene.
        assertTrue(waitFor { server.gamePlatform.requests.any { it["service"].asString == "preinstall.reportBehavior" } })
        val report = server.gamePlatform.requests.last { it["service"].asString == "preinstall.reportBehavior" }
        assertEquals("sharePreInstall", report["data"].asJsonObject["scene"].asString)
    }

    @Test
    fun theDefaultButtonOpensOnTheFirstStartOfTheDay() {
        // A last time of 0 means the default button has not been shown today. It opens after its
        // delay and stores the current time.
        DiablobaseLocalStorage.getDefaultInstance().put("p_notice_last_time", 0L)
        val host = home()
        buttons(host)
        afterDefaultButton(host)
        assertTrue(waitFor { top(host) is WebFragment })
        val page = top(host) as WebFragment
        assertEquals("http://127.0.0.1/notice", shadowOf(page.webView).lastLoadedUrl)
        assertTrue(DiablobaseLocalStorage.getDefaultInstance().getLong("p_notice_last_time", 0) > 0)
    }

    @Test
    fun theDefaultButtonStaysShutWhenItWasShownToday() {
        // The notice was already shown today, so Home is still on top after 700 ms.
        DiablobaseLocalStorage.getDefaultInstance().put("p_notice_last_time", System.currentTimeMillis())
        val host = home()
        buttons(host)
        assertTrue(afterDefaultButton(host) is HomeFragment)
    }

    @Test
    fun aFailedConfigLeavesHomeWithoutButtons() {
        // With the server down before the launch, the config request fails. Home still shows, but
        // its button row stays empty.
        server.stop()
        val host = home()
        assertFalse(waitFor { host.findViewById<LinearLayout>(R.id.ly_btn).childCount > 0 })
        assertTrue(top(host) is HomeFragment)
    }

    @Test
    fun aPullUpWithAWebStyleOpensItsPageOverHome() {
        // The url parameter is percent-encoded and decodes to the address of the page that opens.
        val host = home("yzb://web.app.example/open?pageType=home&sdkWebStyle=normal&url=http%3A%2F%2F127.0.0.1%2Fevent")
        assertTrue(waitFor { top(host) is HomeFragment })
        // Home opens the page while it is created, before its host shows: in a host of its own
        val intent = shadowOf(app).nextStartedActivity
        // The new activity's intent names WebFragment in its ftag extra, and building a second
        // MainActivity from that intent shows the page.
        assertEquals(WebFragment::class.java.name, intent.getStringExtra("ftag"))
        val page = top(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()) as WebFragment
        assertEquals("http://127.0.0.1/event", shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun homeStartsTheGameSdkSignsInAndBackExitsThroughIt() {
        // Marked as shown today so that the default page does not cover Home.
        DiablobaseLocalStorage.getDefaultInstance().put("p_notice_last_time", System.currentTimeMillis())
        val host = home()
        buttons(host)
        assertTrue(AccountInfo.instance.isLogin())

        // A real mtop call through HomeService, run blocking on the test thread.
        runBlocking {
            DiablobaseData.getInstance().createMTopInterface(HomeService::class.java)
                .reportBehavior(RequestBody.createBuilder().put("scene", "login").build())
        }
        val mtop = server.received().last { it.path.startsWith("/gw/") }
        // The mtop body is form-encoded as data= followed by URL-encoded JSON. Its ngMeta field is
        // itself a JSON string and carries the sid.
        val data = JSON.parseObject(URLDecoder.decode(mtop.bodyText().removePrefix("data="), "UTF-8"))
        assertEquals(AccountInfo.instance.sid, JSON.parseObject(data.getString("ngMeta")).getString("sid"))

        // Logging out clears the sid but leaves the process alive. The back press from Home then
        // kills the process.
        SdkPlatform.instance.sdkLogout(host, null)
        assertNull(AccountInfo.instance.sid)
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()))
        host.onBackPressed()
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }

    @Test
    fun theLaunchDurationsAreLoggedOnceHomeIsUp() {
        // sPrinted is static and stays set once an earlier test has printed, so it is cleared to
        // let this launch log again.
        LaunchStat::class.java.getDeclaredField("sPrinted").apply { isAccessible = true }.set(null, false)
        buttons(home())
        // The launch durations are logged under LaunchStat, with the marker text, once Home's
        // buttons are up.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("LaunchStat") && it.msg.contains("可见到交互耗时") })
    }
}
