/*
 * Drives the DiablobaseWebView JS API plugin by passing method names and JSON params to
 * WVPluginManager.call on a page's DiabloUCWebView. setUp reuses WVDiabloBaseWebFragmentTest.start
 * and open to bring up MainActivity and open an EventPage. Each call's callback stores the success
 * flag in a field and the JSON text in a one-element array, and the main looper is idled before
 * the text is parsed. Tests cover cache and session values, environment values, track ids, toast,
 * navigation, event registration and the unknown-method error.
 */
package com.r2.diablo.base.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.componnent.gundamx.core.FragmentHelper;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.mpass.browser.fragment.WebFragment;
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity;
import com.r2.diablo.framework.windvane.view.WVDiabloBaseWebFragment;
import com.r2.diablo.framework.windvane.view.WVDiabloBaseWebFragmentTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A page's bridge calls, made through WindVane's plugin manager as the page's JavaScript would. */
@RunWith(RobolectricTestRunner.class)
public class DiabloWVApiPluginTest {

    /**
     * Overrides onBridgeEvent only to record each event name, so a test can count deliveries.
     */
    public static class EventPage extends WVDiabloBaseWebFragment {
        final List<String> events = new ArrayList<>();

        @Override
        public void onBridgeEvent(String name, Object data, Object extra) {
            events.add(name);
        }
    }

    private MainActivity host;
    private EventPage page;
    /**
     * Written by the latest call's callback; it is meaningful only after call returns.
     */
    private boolean success;

    @Before
    public void setUp() throws Exception {
        host = WVDiabloBaseWebFragmentTest.start();
        page = (EventPage) WVDiabloBaseWebFragmentTest.open(host, EventPage.class);
    }

    private JSONObject call(String method, String params) {
        // A lambda cannot assign a local, so the reply goes into an array slot. It stays null if
        // the callback has not run by the time the looper is idle.
        final String[] json = new String[1];
        WVPluginManager.call(page.getContext(), (DiabloUCWebView) page.getSourceView(), DiablobaseWebView.JS_API_NAME,
                method, params, new WVCallBackContext((ok, result) -> {
                    success = ok;
                    json[0] = result;
                }));
        shadowOf(Looper.getMainLooper()).idle();
        return JSON.parseObject(json[0]);
    }

    @Test
    public void keyValueGivesBackWhatWasSet() {
        // setCache answers with data "true", and getCache then returns the stored value by key.
        assertEquals("true", call("setCache", "{\"key\":\"k\",\"value\":\"v\"}").getString("data"));
        assertEquals("v", call("getCache", "{\"key\":\"k\"}").getString("data"));
        call("setSession", "{\"key\":\"s\",\"value\":\"1\"}");
        JSONObject session = call("getSession", "{\"key\":\"s\"}");
        // A successful call answers with ret HY_SUCCESS; the stored session value comes back as
        // data.
        assertEquals("HY_SUCCESS", session.getString("ret"));
        assertEquals("1", session.getString("data"));
    }

    @Test
    public void environmentLogAndToastAnswerTheCall() {
        assertEquals(Build.MODEL, call("getEnv", "{\"key\":\"model\"}").getString("data"));
        // apk_version answers with the app version from TestOptions.
        assertEquals("1.1.157", call("getEnv", "{\"key\":\"apk_version\"}").getString("data"));

        // getTrackId keeps returning the same id until refreshTrackId, which returns a new one.
        String trackId = call("getTrackId", "{}").getString("data");
        assertEquals(trackId, call("getTrackId", "{}").getString("data"));
        assertNotEquals(trackId, call("refreshTrackId", "{}").getString("data"));

        assertEquals("true", call("showMessage", "{\"msg\":\"Saved\"}").getString("data"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigationOpensThePage() {
        JSONObject result = call("openWindow", "{\"url\":\"https://example.com/a\"}");
        assertTrue(success);
        assertEquals("true", result.getString("data"));
        // openWindow pushes a WebFragment to the top of the host's back stack.
        assertTrue(FragmentHelper.getBackStackTopFragment(host.getSupportFragmentManager()) instanceof WebFragment);
    }

    @Test
    public void anEventReachesThePageUntilItUnregisters() {
        // After registerEvent the page receives the "login" notification. After unregisterEvent it
        // does not, so exactly one event is recorded. The looper is idled after each send, since
        // delivery runs through the main thread.
        call("registerEvent", "{\"type\":\"login\"}");
        FrameworkFacade.getInstance().getEnvironment().sendNotification("login", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        call("unregisterEvent", "{\"type\":\"login\"}");
        FrameworkFacade.getInstance().getEnvironment().sendNotification("login", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.events.size());
    }

    @Test
    public void anUnknownMethodReturnsTheErrorResult() {
        // An unknown method answers with ret HY_NO_HANDLER, and its callback reports success as
        // false.
        assertEquals("HY_NO_HANDLER", call("noSuchMethod", "{}").getString("ret"));
        assertTrue(!success);
    }
}
