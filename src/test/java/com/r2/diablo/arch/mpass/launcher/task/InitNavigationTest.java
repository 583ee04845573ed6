/*
 * Exercises the link handling that InitNavigation installs, on top of DiablobaseApp and a fresh
 * gundamx facade built by InitGundamX. Navigation.Action.parse turns a link into an action: http
 * links open WebFragment, and whitelisted schemes start a system VIEW intent. A registered
 * pageType starts its page through gundamx, and an unmatched link comes back as HANDLED and opens
 * nothing. Tests that open a page build MainActivity, then read the top of its fragment back stack
 * after idling the looper.
 */
package com.r2.diablo.arch.mpass.launcher.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.r2.diablo.arch.component.navigation.Navigation;
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment;
import com.r2.diablo.arch.componnent.gundamx.core.FragmentHelper;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.mpass.base.navi.PageRouterMapping;
import com.r2.diablo.arch.mpass.browser.fragment.WebFragment;
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.DiablobaseOptions;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links set up by InitNavigation.run(), after DiablobaseApp and gundamx (InitGundamX) have started. */
@RunWith(RobolectricTestRunner.class)
public class InitNavigationTest {

    /**
     * A page that displays the title argument taken from the link, so the test can read it back
     * from the view.
     */
    public static class NoticePage extends BaseFragment {
        @Override
        public Class getHostActivity() {
            return null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView view = new TextView(inflater.getContext());
            view.setText(getBundleArguments().getString("title"));
            return view;
        }
    }

    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DiablobaseApp.initializeApp(app, new DiablobaseOptions.Builder().setAppKey("APP_KEY_PLACEHOLDER")
                .setApplicationPackageName("com.example.game").setAppVersion("1.1.157").build());
        // Reset by reflection so that each test gets a facade made by this InitGundamX run, rather
        // than one from an earlier test.
        Field facade = FrameworkFacade.class.getDeclaredField("sInstance");
        facade.setAccessible(true);
        facade.set(null, null);
        new InitGundamX().run();
        new InitNavigation().run();
    }

    private static BaseFragment top(MainActivity host) {
        // Fragment transactions run on the main looper, so it is idled before the back stack is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return FragmentHelper.getBackStackTopFragment(host.getSupportFragmentManager());
    }

    @Test
    public void anHttpLinkOpensTheWebPageWhoseWebViewLoadsIt() {
        String url = "https://example.com/news?id=7";
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(Navigation.Action.parse(url, null).jumpTo());

        // The web page lands on the back stack of the activity built above.
        WebFragment page = (WebFragment) top(host);
        assertSame(host, page.getActivity());
        assertNotNull(page.getMGToolbar());
        assertTrue(page.getWebView().isAttachedToWindow());
        // getLastLoadedUrl confirms the WebView was given the exact link, query included.
        assertEquals(url, shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void aWhitelistedSchemeGoesToTheSystem() {
        // parse handles a whitelisted scheme itself and returns HANDLED. The activity it starts is
        // a VIEW intent carrying the same URI.
        assertSame(Navigation.Action.HANDLED, Navigation.Action.parse("tel:10086", null));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("tel:10086"), intent.getData());
    }

    @Test
    public void aPageTargetIsStartedThroughGundamx() {
        // Creating the PageType registers the name notice, so the link's pageType=notice can find
        // it.
        new Navigation.PageType("notice", "Notice", NoticePage.class.getName());

        assertTrue(Navigation.Action.parse("yzb://web.app.example/open?pageType=notice&title=Hello", null).jumpTo());

        // The page is started as an activity intent whose ftag extra names the fragment class.
        // Building MainActivity with that intent shows the fragment, and title=Hello reaches it as
        // an argument.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NoticePage.class.getName(), intent.getStringExtra("ftag"));
        MainActivity host = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Hello", ((TextView) top(host).getView()).getText().toString());
    }

    @Test
    public void anHttpLinkOfTheAppIsPulledUpUnderTheAppScheme() {
        // An https link on the app's own host keeps its host, path and query, switches to the yzb
        // scheme and gains pullUpFrom=push.
        assertEquals(Uri.parse("yzb://web.app.example/open?pageType=home&pullUpFrom=push"),
                Navigation.toPullUpUri("https://web.app.example/open?pageType=home", "push"));
    }

    @Test
    public void pageRouterMappingRoutesTheAppsLinks() {
        Bundle extras = new Bundle();
        extras.putString("from", "push");

        // Query parameters and the caller's extras are both merged into params, and the home route
        // also sets extra_ba_mode to 4.
        Navigation.Action home = Navigation.Action.parse("https://web.app.example/open?pageType=home&tab=2", extras);
        assertEquals(PageRouterMapping.INSTANCE.getHOME().className, home.targetClassName);
        assertEquals(4, home.params.getInt("extra_ba_mode"));
        assertEquals("2", home.params.getString("tab"));
        assertEquals("push", home.params.getString("from"));

        // A bare path is accepted too: /web maps to the web page, and url is read from its query.
        Navigation.Action web = Navigation.Action.parse("/web?url=https://example.com/a", null);
        assertEquals(PageRouterMapping.INSTANCE.getWEB_PAGE().className, web.targetClassName);
        assertEquals("https://example.com/a", web.params.getString("url"));
    }

    @Test
    public void aLinkNamingNoPageOrSchemeFallsBackAndOpensNothing() {
        // An unknown pageType and an ftp link both fall back to HANDLED. jumpTo on HANDLED reports
        // true yet starts no activity.
        Navigation.Action action = Navigation.Action.parse("yzb://web.app.example/open?pageType=no_such_page", null);

        assertSame(Navigation.Action.HANDLED, action);
        assertTrue(action.jumpTo());
        assertSame(Navigation.Action.HANDLED, Navigation.Action.parse("ftp://elsewhere.example/x", null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
