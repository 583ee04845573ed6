/*
 * Exercises the page abilities that a web page reaches through the WindVane plugin AbilityHub.
 * setUp starts a local server, a host activity and the web layer, then opens NamedPage, whose page
 * name feeds the spm that openWindow builds. Each test sends an ability key and JSON input through
 * BridgeCall from the page's web view and reads the answer's type and result. bridge.success tells
 * whether the last call succeeded. Side effects are read from Robolectric's shadows and from the
 * top of the host's fragment back stack.
 */
package com.r2.diablo.arch.ability.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.ability.nsmap.AKAbilityNsMap;
import com.r2.diablo.arch.ability.nsmap.IMapBuilder;
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment;
import com.r2.diablo.arch.componnent.gundamx.core.FragmentHelper;
import com.r2.diablo.arch.mpass.base.stat.BizLogPage;
import com.r2.diablo.arch.mpass.browser.fragment.WebFragment;
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity;
import com.r2.diablo.arch.mpass.launcher.task.InitMetaLog;
import com.r2.diablo.atlog.BizLogContext;
import com.r2.diablo.framework.windvane.view.BridgeCall;
import com.r2.diablo.framework.windvane.view.WVDiabloBaseWebFragment;
import com.r2.diablo.framework.windvane.view.WVDiabloBaseWebFragmentTest;
import com.taobao.android.abilitykit.AKAbilityEngine;
import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.android.abilitykit.ability.pop.presenter.AKBasePopPresenter;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** A page's ability calls, made through the WindVane plugin "AbilityHub" after the web layer's start. */
@RunWith(RobolectricTestRunner.class)
public class TAKAbilityHubPluginTest {

    /**
     * The page name "news" becomes the second part of the spm that openWindow adds to the opened
     * URL.
     */
    public static class NamedPage extends WVDiabloBaseWebFragment implements BizLogPage {
        @Override
        public String getPageName() {
            return "news";
        }

        @Override
        public String getModuleName() {
            return "web";
        }
    }

    private MainActivity host;
    private NamedPage page;
    private StandInServer server;
    private final BridgeCall bridge = new BridgeCall();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).pointApp();
        host = WVDiabloBaseWebFragmentTest.start();
        new InitMetaLog().execute();
        page = (NamedPage) WVDiabloBaseWebFragmentTest.open(host, NamedPage.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Calls the ability and waits up to 5 s for its answer. */
    private JSONObject call(String key, String input) throws InterruptedException {
        // Every call goes out from the page's own web view, so abilities that act on the calling
        // view see this page.
        return bridge.call(page.getSourceView(), "AbilityHub", key, input);
    }

    private BaseFragment top() {
        // The top of the host's back stack is where the abilities that open a page put it.
        return FragmentHelper.getBackStackTopFragment(host.getSupportFragmentManager());
    }

    @Test
    public void mtopSendsTheCallToTheGatewayAndAnswersItsBodyOrError() throws Exception {
        // The api and v select the gateway path, and bizParams travel URL-encoded in the query, as
        // the assertions on the last request show.
        JSONObject ok = call("mtop", "{\"params\":{\"api\":\"mtop.diablo.middleware.afu.upgradeinfo\",\"v\":\"2.0\","
                + "\"bizParams\":{\"a\":1}},\"callback\":{}}");
        assertTrue(bridge.success);
        assertEquals("success", ok.getString("type"));
        // The result is the gateway body itself: the data file's JSON, parsed and compared whole.
        assertEquals(JSON.parseObject(new String(server.dataFile("mtop/mtop.diablo.middleware.afu.upgradeinfo.json"),
                "UTF-8")), ok.getJSONObject("result"));
        StandInServer.Request sent = server.received().get(server.received().size() - 1);
        assertEquals("/gw/mtop.diablo.middleware.afu.upgradeinfo/2.0/", sent.path);
        assertTrue(java.net.URLDecoder.decode(sent.query, "UTF-8").contains("{\"a\":1}"));

        // Under this numeric key, a call for an unknown api comes back as a failure whose result
        // carries the gateway's ret array.
        JSONObject failed = call("36174867460", "{\"params\":{\"api\":\"mtop.no.such.api\"}}");
        assertFalse(bridge.success);
        assertEquals("failure", failed.getString("type"));
        assertTrue(failed.getJSONObject("result").getJSONArray("ret").getString(0).startsWith("FAIL_SYS_API_NOT_FOUNDED"));

        // Input without an api answers the ability's mtop error code in result.code.
        assertEquals(TAKAbilityErrorCode.ABILITY_ERROR_CODE_MTOP_ERROR,
                call("mtop", "{\"params\":{\"v\":\"1.0\"}}").getJSONObject("result").getIntValue("code"));
    }

    @Test
    public void bridgeAbilitiesAnswerThroughTheirHandlers() throws Exception {
        assertEquals(Build.MODEL, call("getEnv", "{\"params\":{\"key\":\"model\"}}").getJSONObject("result").getString("data"));
        assertTrue(bridge.success);

        // The openWindow event pushes a WebFragment whose URL gains an spm parameter made of the
        // app id, the page name, 0 and spm_d. On this page, with spm_d 5, it ends in .news.0.5,
        // and it is joined by & because the URL already has a query.
        JSONObject opened = call(String.valueOf(DiabloEventAbility.DIABLOEVENT), "{\"params\":{\"eventInfo\":{"
                + "\"action\":\"openWindow\",\"params\":{\"url\":\"https://example.com/b?x=1\",\"spm_d\":\"5\"}}},"
                + "\"callback\":{}}");
        assertEquals("success", opened.getString("type"));
        assertEquals("true", opened.getJSONObject("result").getString("data"));
        assertTrue(top() instanceof WebFragment);
        String spm = "spm=" + BizLogContext.get().getAppId() + ".news.0.5";
        assertTrue(top().getBundleArguments().toString().contains("https://example.com/b?x=1&" + spm));
    }

    @Test
    public void anUnknownKeyGivesTheEngineError() throws Exception {
        // An unregistered key is answered by the engine itself with its no-ability code.
        JSONObject result = call("noSuchAbility", "{}");
        assertFalse(bridge.success);
        assertEquals(AKAbilityEngine.ERROR_NO_ABILITY, result.getJSONObject("result").getIntValue("code"));
    }

    /**
     * Maps only the key mtop, which the namespace test registers under the namespace page.
     */
    public static class Abilities implements IMapBuilder<AKIBuilderAbility<Object>> {
        @Override
        public Map<String, AKIBuilderAbility<Object>> buildMap() {
            return Collections.singletonMap("mtop", new TAKMtopAbility.Builder());
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void namespaceMapFindsTheBuilderOfAKnownNamespaceAndKeyOnly() {
        // The raw Class cast lets the builder class pass where its generic type does not match;
        // get takes the key first, then the namespace.
        AKAbilityNsMap.INSTANCE.putMapBuilder("page", (Class) Abilities.class);
        assertTrue(AKAbilityNsMap.INSTANCE.get("mtop", "page") instanceof TAKMtopAbility.Builder);
        assertNull(AKAbilityNsMap.INSTANCE.get("share", "page"));
        assertNull(AKAbilityNsMap.INSTANCE.get("mtop", "other"));
    }

    @Test
    public void shareBroadcastAndOpenUrlDoWhatTheySay() throws Exception {
        // openShare starts a chooser that wraps the send intent, with the content as its
        // EXTRA_TEXT.
        call("openShare", "{\"params\":{\"content\":\"Come and play\"}}");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Come and play", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // sendBroadcast sends the action with each data entry as a string extra.
        call("sendBroadcast", "{\"params\":{\"action\":\"game.refresh\",\"data\":{\"k\":\"v\"}}}");
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("game.refresh", sent.getAction());
        assertEquals("v", sent.getStringExtra("k"));

        call("openUrl", "{\"params\":{\"url\":\"https://example.com/c\"}}");
        assertTrue(bridge.success);
        assertTrue(top() instanceof WebFragment);
    }

    @Test
    public void listAbilitiesActOnTheTemplateThatHoldsTheCallingView() throws Exception {
        // Moves the web view under a DXRootView, because the list abilities look for the template
        // that holds the calling view; the list is found there by its user id, feed.
        android.view.View webView = page.getSourceView();
        ((android.view.ViewGroup) webView.getParent()).removeView(webView);
        com.taobao.android.dinamicx.DXRootView root = new com.taobao.android.dinamicx.DXRootView(host);
        root.addView(webView);
        com.taobao.android.dinamicx.widget.DXRecyclerLayout list = new com.taobao.android.dinamicx.widget.DXRecyclerLayout();
        list.setUserId("feed");
        root.widgetNode.addChild(list);

        // Appending a and c, then inserting b at index 1, gives a, b, c, so scrolling to anchor c
        // lands on position 2.
        call("recyclerAppendItems", "{\"params\":{\"targetId\":\"feed\",\"items\":[{\"id\":\"a\"},{\"id\":\"c\"}]}}");
        call("dxcInsert", "{\"params\":{\"targetId\":\"feed\",\"index\":1,\"items\":[{\"id\":\"b\"}]}}");
        call("dxcScrollToAnchorById", "{\"params\":{\"targetId\":\"feed\",\"anchorId\":\"c\"}}");
        assertEquals("[{\"id\":\"a\"},{\"id\":\"b\"},{\"id\":\"c\"}]", list.dataSource.toJSONString());
        assertEquals(2, list.scrollPosition);
        // partialUpdateTemplate writes its data into the root's data, where title becomes Hi.
        call("partialUpdateTemplate", "{\"params\":{\"data\":{\"title\":\"Hi\"}}}");
        assertEquals("Hi", root.data.getString("title"));
        // A target id with no matching list makes the call fail.
        call("recyclerDeleteItems", "{\"params\":{\"targetId\":\"none\"}}");
        assertFalse(bridge.success);
    }

    @Test
    public void permissionIsRequestedFromThePage() throws Exception {
        // The permission request goes to the host activity, whose last request is read back.
        call("requestPermission", "{\"params\":{\"permission\":\"android.permission.CAMERA\"}}");
        assertEquals("android.permission.CAMERA",
                shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void popUpIsOnePerIdAndClosesByCallOrBack() throws Exception {
        String show = "{\"params\":{\"popId\":\"p1\",\"content\":{\"url\":\"https://web.app.example/pop\"}}}";
        // The answer echoes the popId it was given.
        assertEquals("p1", call("showWindVanePop", show).getJSONObject("result").getString("popId"));
        AKBasePopPresenter<?, ?> first = AKBasePopPresenter.getPopPresenter(host, "p1");
        // Showing the same popId again replaces its presenter, so the lookup by id finds a new
        // instance.
        call("showWindVanePop", show);
        AKBasePopPresenter<?, ?> second = AKBasePopPresenter.getPopPresenter(host, "p1");
        assertNotNull(second);
        assertTrue(first != second);

        call("dismissWindVanePop", "{\"params\":{\"popId\":\"p1\"}}");
        assertTrue(bridge.success);
        assertNull(AKBasePopPresenter.getPopPresenter(host, "p1"));
        // With no pop left under p1, a second dismiss fails.
        call("dismissWindVanePop", "{\"params\":{\"popId\":\"p1\"}}");
        assertFalse(bridge.success);

        call("showWindVanePop", show);
        // A back press, sent as key down then key up through the window callback, closes the pop
        // that is showing.
        host.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(AKBasePopPresenter.getPopPresenter(host, "p1"));
    }
}
