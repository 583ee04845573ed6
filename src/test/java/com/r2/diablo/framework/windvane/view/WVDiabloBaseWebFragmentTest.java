/*
 * Sets up the app's web layer and opens WVDiabloBaseWebFragment pages through Navigation, then
 * checks page behaviour through Robolectric shadows of the web view. start initializes the app,
 * clears the framework facade singleton and runs the GundamX, Navigation and WindVane start tasks
 * in that order, then builds MainActivity. open must follow start, since it jumps by fragment
 * class name on that host. Each test then acts through the shadow's WebViewClient or
 * WebChromeClient, scroll and touch events, or back presses. It reads the results from the UI
 * model, the refresh layout, reload and go-back counters, and the process state.
 */
package com.r2.diablo.framework.windvane.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norrirel.superlaunch.task.InitWindVane;
import com.r2.diablo.arch.component.navigation.Navigation;
import com.r2.diablo.arch.componnent.gundamx.core.FragmentHelper;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity;
import com.r2.diablo.arch.mpass.launcher.task.InitGundamX;
import com.r2.diablo.arch.mpass.launcher.task.InitNavigation;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.TestOptions;
import com.r2.diablo.framework.windvane.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** A page in the WindVane web fragment, opened through Navigation after the start's web tasks. */
@RunWith(RobolectricTestRunner.class)
public class WVDiabloBaseWebFragmentTest {
    static final String URL = "https://web.app.example/news";

    private MainActivity host;
    private WVDiabloBaseWebFragment page;
    private WVDiabloUCWebView webView;

    /** Starts the app's web layer and opens the page with a title, action bar, refresh and loading view. */
    public static WVDiabloBaseWebFragment open(MainActivity host, Class<? extends WVDiabloBaseWebFragment> type) {
        // These arguments make the page load URL, show "News" in a visible toolbar, and enable
        // pull-to-refresh and the loading view; the tests below rely on each of them.
        Bundle args = new Bundle();
        args.putString("url", URL);
        args.putString("title", "News");
        args.putBoolean("showActionBar", true);
        args.putBoolean("refresh", true);
        args.putBoolean("showLoading", true);
        assertTrue(new Navigation.Action(type.getName(), args).jumpTo());
        // Idling the main looper runs the pending fragment transaction, so the page is on the back
        // stack before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (WVDiabloBaseWebFragment) FragmentHelper.getBackStackTopFragment(host.getSupportFragmentManager());
    }

    public static MainActivity start() throws Exception {
        DiablobaseApp.initializeApp(RuntimeEnvironment.getApplication(), TestOptions.appOptions());
        // Resetting the static sInstance to null lets the InitGundamX run below build a fresh
        // facade instead of reusing one from an earlier test.
        Field facade = FrameworkFacade.class.getDeclaredField("sInstance");
        facade.setAccessible(true);
        facade.set(null, null);
        // Navigation and WindVane are set up after GundamX, and all three before the activity is
        // built, since open depends on them being ready.
        new InitGundamX().run();
        new InitNavigation().run();
        new InitWindVane().run();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Before
    public void setUp() throws Exception {
        host = start();
        page = open(host, WVDiabloBaseWebFragment.class);
        // The page's source view is cast to WVDiabloUCWebView, because the tests need its UI model
        // and core scroll hook.
        webView = (WVDiabloUCWebView) page.getSourceView();
    }

    /** A page with its own player view. */
    public static class PlayerPage extends WVDiabloBaseWebFragment {
        /**
         * The player is created with the application context, outside any layout, so its parent
         * after open shows where the page placed it.
         */
        final View player = new View(RuntimeEnvironment.getApplication());

        @Override
        public View getPlayView() {
            return player;
        }
    }

    @Test
    public void aPageWithAPlayerViewHoldsItInTheRefreshView() {
        PlayerPage playerPage = (PlayerPage) open(host, PlayerPage.class);
        assertEquals(R.id.tv_play_view, ((View) playerPage.player.getParent()).getId());
    }

    @Test
    public void loadsTheUrlShowsTheTitleAndHidesTheLoadingViewWhenFinished() {
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals("News", ((TextView) page.requireView().findViewById(R.id.wv_diablo_title)).getText().toString());
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.wv_diablo_tool_bar).getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Calling the page's own client directly simulates a load starting and finishing without
        // any network.
        client.onPageStarted(webView, URL, null);
        View loading = webView.getWvUIModel().getLoadingView();
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(webView, URL);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndRetryLoadsAgain() {
        // Error code -2 on a main-frame request stands for a failed load of the page itself.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(URL); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // Advancing the main looper by 300 ms lets any delayed posting of the error view run
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(webView.getWvUIModel().isErrorShow());

        // The reload control inside the error view should trigger exactly one reload and hide the
        // error view again.
        webView.getWvUIModel().getErrorView().findViewById(R.id.tv_reload).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertTrue(!webView.getWvUIModel().isErrorShow());
    }

    @Test
    public void anErrorTitleShowsTheErrorViewAndAnOrdinaryTitleDoesNot() {
        // A title holding a number is not treated as an error, while "502 Bad Gateway" switches
        // the error view on.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Top 500 games");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!webView.getWvUIModel().isErrorShow());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "502 Bad Gateway");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.getWvUIModel().isErrorShow());
    }

    @Test
    public void pullToRefreshReloads() {
        WVDiabloRefreshLayout layout = page.requireView().findViewById(R.id.wv_diablo_swipe_refresh);
        // A scroll down and back to the top leaves the pull on.
        webView.coreOnScrollChanged(0, 300, 0, 0);
        webView.coreOnScrollChanged(0, 0, 0, 300);
        long now = SystemClock.uptimeMillis();
        // The drag runs from y 100 to y 600, a 500 px pull, and releases at the same point.
        layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        layout.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(layout.isRefresh());
        // A second of looper time and two computeScroll calls move the layout's scroll animation
        // forward until the refresh fires its single reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll();
        layout.computeScroll();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void backGoesBackInThePageHistoryThenClosesThePage() {
        // Two history entries give the web view a page to go back to, so the first back press
        // stays inside the page.
        shadowOf(webView).pushEntryToHistory(URL);
        shadowOf(webView).pushEntryToHistory(URL + "/7");
        host.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertSame(page, FragmentHelper.getBackStackTopFragment(host.getSupportFragmentManager()));

        // the page is the only one of the app's only host: closing it leaves the app through the game SDK
        host.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
