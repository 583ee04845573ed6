/*
 * Exercises RNRPManager after a real app start under Robolectric. start() launches StandInServer,
 * points the app at it, taps through the launch and waits for RNRPManager.isInit(), then builds
 * the MainActivity that was started as host. page() calls the RNRPJsBridge plugin as the
 * verification page would and returns its callback JSON, and listener counts starts and collects
 * each finish. The tests cover the status query, the dialog-window and full-window web flows, the
 * native real-person flow steered by the rpverify.result system property, and the browser route.
 */
package cn.selberix.ieu.rnrp

import android.os.Bundle
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.WVPluginManager
import cn.selberix.ieu.rnrp.gui.CustomProgressDialog
import cn.selberix.ieu.rnrp.gui.RNRPCustomDialogFragment
import com.alibaba.fastjson.JSON
import com.r2.diablo.arch.component.navigation.Navigation
import com.r2.diablo.arch.mpass.launcher.MainApplication
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity
import com.r2.diablo.arch.mpass.launcher.startup.launch
import com.r2.diablo.arch.mpass.launcher.startup.settle
import com.r2.diablo.arch.mpass.launcher.startup.tap
import com.r2.diablo.arch.mpass.launcher.startup.waitFor
import com.r2.diablo.framework.windvane.DiabloUCWebViewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** The real-name / real-person flows of RNRPManager, after the app's start has run InitRP, against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class RNRPManagerTest {

    private lateinit var server: StandInServer
    private lateinit var host: MainActivity
    /**
     * Each finish as (success, RespInfo), in arrival order.
     */
    private val finished = ArrayList<Pair<Boolean, RespInfo>>()
    private var started = 0
    private val listener = object : OnRNRPStateChangeListener {
        override fun onStart() { started++ }
        override fun onFinish(success: Boolean, respInfo: RespInfo) { finished.add(success to respInfo) }
    }

    @Before
    fun start() {
        server = StandInServer.start(0).pointApp()
        launch()
        tap()
        assertTrue(waitFor { RNRPManager.isInit() })
        // nextStartedActivity is the intent the launch started, so the host is built from that
        // same intent.
        host = Robolectric.buildActivity(MainActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
    }

    @After
    fun stop() {
        // Cleared after every test, failing ones included, so a pass result can't carry into the
        // next test.
        System.clearProperty("rpverify.result")
        server.stop()
    }

    private fun page(action: String, params: String): String? {
        var answer: String? = null
        // The callback may run after the call returns; settle() lets pending work run first, and
        // the answer stays null if the bridge never answered.
        WVPluginManager.call(host, "RNRPJsBridge", action, params, WVCallBackContext { _, json -> answer = json })
        settle()
        return answer
    }

    /**
     * Only verification dialogs held by the host's fragment manager count.
     */
    private fun dialogs() = host.supportFragmentManager.fragments.filterIsInstance<RNRPCustomDialogFragment>()

    private fun dialog() = dialogs().firstOrNull()

    @Test
    fun queryAnswersTheStatusAndAFailedCallItsError() {
        val answers = ArrayList<String>()
        // Records each answer as "success msg data" so one string compares all three.
        val callback = QueryDataCallback { success, _, msg, data -> answers.add("$success $msg $data") }
        RNRPManager.queryRNRPByNative("biz", "sid", callback)
        assertTrue(waitFor { answers.size == 1 })
        assertEquals("true ok {\"realName\":true,\"realPerson\":false}", answers[0])
        // The last gateway request's path is /gw/<api>/…, so index 2 of the split is the API name.
        assertEquals("mtop.ieu.member.account.realname.query", server.received().last { it.path.startsWith("/gw/mtop.ieu") }.path.split("/")[2])

        // With the server stopped, the same query must still come back through the callback, with
        // success false.
        server.stop()
        RNRPManager.queryRNRPByNative("biz", "sid", callback)
        assertTrue(waitFor { answers.size == 2 })
        assertTrue(answers[1], answers[1].startsWith("false"))
    }

    @Test
    fun theWebFlowsOpenTheVerificationPageAndTheBridgeDeliversTheirResult() {
        // The dialog-window flow shows a progress dialog and calls onStart at once, before the
        // page dialog opens.
        RNRPManager.startRNByNative(host, "biz", "sid", RNRPManager.FEATURE_DIALOG_WINDOW, "scene", 7L, listener)
        assertTrue(ShadowDialog.getLatestDialog() is CustomProgressDialog)
        assertEquals(1, started)
        assertTrue(waitFor { dialog() != null })
        // The page URL comes from the server's auth-URL answer and reaches the dialog fragment
        // through its arguments.
        assertEquals("http://127.0.0.1:9/rnrp/auth.html", dialog()!!.bundleArguments.getString(DiabloUCWebViewFragment.URL))
        // The request body is form-encoded as data=<json>; after stripping the prefix and
        // URL-decoding, the dialog window shows up as windowFeature 2.
        val sent = JSON.parseObject(java.net.URLDecoder.decode(server.received().last { it.path.contains("authurl.find") }.bodyText().removePrefix("data="), "UTF-8"))
        assertEquals(2, sent.getIntValue("windowFeature"))
        // getInfo gives the page the user id, 10001 in the server's answers.
        assertEquals("10001", JSON.parseObject(page("getInfo", "{}")).getString("userId"))

        // two results before the main thread runs: only the first is delivered
        WVPluginManager.call(host, "RNRPJsBridge", "notify", "{\"code\":\"SUCCESS\",\"msg\":\"done\",\"data\":\"{}\"}", WVCallBackContext { _, _ -> })
        page("notify", "{\"code\":\"SUCCESS\",\"msg\":\"again\"}")
        // Only one finish: the second notify, with msg "again", is ignored.
        assertEquals(1, finished.size)
        assertTrue(finished[0].first)
        assertEquals("done", finished[0].second.message)

        // real name + real person: closing the page is a cancel, and the dialog goes
        RNRPManager.startRNRPByNative(host, "biz", "sid", RNRPManager.FEATURE_FULL_WINDOW, "scene", 7L, listener)
        // The full-window real-name plus real-person dialog is found by its targetBizId argument.
        assertTrue(waitFor { dialogs().any { it.bundleArguments.getString("targetBizId") == "biz" } })
        page("close", "{}")
        assertTrue(waitFor { dialog() == null })
        assertEquals(2, finished.size)
        assertFalse(finished[1].first)
        // A cancel reports code USER_CANCEL with success false.
        assertEquals("USER_CANCEL", finished[1].second.code)
    }

    @Test
    fun theNativeFlowSyncsAPassAndReportsANotPassed() {
        // The property chooses the native verification's outcome: AUDIT_PASS passes, and without
        // it the flow ends as a cancel.
        System.setProperty("rpverify.result", "AUDIT_PASS")
        RNRPManager.startRPByNative(host, "biz", "sid", 0, "scene", listener)
        assertTrue(waitFor { finished.size == 1 })
        assertTrue(finished[0].first)
        // After a pass the manager asks the gateway for the verify result, and that answer's
        // ticket id comes back in the finish data.
        assertEquals("ticket-1", JSON.parseObject(finished[0].second.data).getString("ticketId"))
        assertEquals("mtop.ieu.member.account.realperson.verifyresult.get", server.received().last { it.path.startsWith("/gw/mtop.ieu") }.path.split("/")[2])

        System.clearProperty("rpverify.result")
        RNRPManager.startRPByNative(host, "biz", "sid", 0, "scene", listener)
        assertTrue(waitFor { finished.size == 2 })
        assertFalse(finished[1].first)
        assertEquals("USER_CANCEL", finished[1].second.code)
    }

    @Test
    fun theBrowserRouteOpensTheVerificationDialog() {
        assertNull(dialog())
        // Jumping through LINK_BROWSER with a URL opens the same verification dialog; the page
        // type RNRPbrowser resolves to that link.
        RNRPManager.LINK_BROWSER.jumpTo(Bundle().apply { putString(DiabloUCWebViewFragment.URL, "http://127.0.0.1:9/rnrp") })
        assertTrue(Navigation.getPageType("RNRPbrowser") === RNRPManager.LINK_BROWSER)
        assertTrue(waitFor { dialog() != null })
    }
}
