/*
 * Runs bridge calls against the WebFragment that a link opens, as a page's JavaScript would make
 * them through BridgeCall. setUp starts a StandInServer, starts the web layer's host activity,
 * jumps to the link and takes the back-stack top as the page. Each test sends plugin actions
 * through the one shared BridgeCall and checks either the UI or the answer. The server is stopped
 * after every test.
 */
package com.r2.diablo.arch.mpass.browser.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.component.navigation.Navigation;
import com.r2.diablo.arch.componnent.gundamx.core.FragmentHelper;
import com.r2.diablo.arch.mpass.base.R;
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity;
import com.r2.diablo.framework.windvane.view.BridgeCall;
import com.r2.diablo.framework.windvane.view.WVDiabloBaseWebFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Bridge calls of a page in the app's web page (WebFragment), opened by a link after the web layer's start. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private StandInServer server;
    private WebFragment page;
    /**
     * One BridgeCall serves every call in a test. Its success flag reflects the most recent call,
     * so it must be read before the next call.
     */
    private final BridgeCall bridge = new BridgeCall();

    @Before
    public void setUp() throws Exception {
        // pointApp is called on the freshly started server before the host starts, so the app's
        // requests go to it from the first page on.
        server = StandInServer.start(0).pointApp();
        MainActivity host = WVDiabloBaseWebFragmentTest.start();
        // jumpTo must accept the link. The idle lets the navigation finish, so that the back-stack
        // top is the WebFragment.
        assertTrue(Navigation.Action.parse("https://example.com/gifts", null).jumpTo());
        shadowOf(Looper.getMainLooper()).idle();
        page = (WebFragment) FragmentHelper.getBackStackTopFragment(host.getSupportFragmentManager());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Calls the plugin's action as the page's JavaScript would and waits up to 5 s for its answer. */
    private JSONObject call(String plugin, String action, String params) throws InterruptedException {
        return bridge.call(page.getWebView(), plugin, action, params);
    }

    @Test
    public void thePagesTitleShowsInTheTitleBar() throws Exception {
        call("DiabloWVApi", "setTitle", "{\"title\":\"Gift codes\"}");
        // setTitle has to reach the toolbar's tv_title view, not only the page.
        assertEquals("Gift codes", ((TextView) page.getMGToolbar().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void diabloMtopAnswersTheGatewaysDataOrItsError() throws Exception {
        String api = "mtop.diablo.middleware.afu.upgradeinfo";
        // The callback is an empty object here, and the answer comes back through BridgeCall
        // either way.
        JSONObject ok = call("AbilityHub", "DiabloMtop",
                "{\"params\":{\"api\":\"" + api + "\",\"version\":\"1.0\",\"data\":{\"a\":1}},\"callback\":{}}");
        assertTrue(bridge.success);
        // The expected result is the "data" object of the server's JSON file named after the api,
        // so the bridge must pass the gateway's data through unchanged.
        assertEquals(JSON.parseObject(new String(server.dataFile("mtop/" + api + ".json"), "UTF-8")).getJSONObject("data"),
                ok.getJSONObject("result"));

        // An api the server does not know must fail the call, and success turns false.
        JSONObject failed = call("AbilityHub", "DiabloMtop", "{\"params\":{\"api\":\"mtop.no.such.api\",\"version\":\"1.0\"}}");
        assertFalse(bridge.success);
        // The failure keeps the gateway's ret array, whose first entry starts with
        // FAIL_SYS_API_NOT_FOUNDED.
        assertTrue(failed.getJSONObject("result").getJSONArray("ret").getString(0).startsWith("FAIL_SYS_API_NOT_FOUNDED"));
    }
}
