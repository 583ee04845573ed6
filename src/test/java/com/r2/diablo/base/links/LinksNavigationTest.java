package com.r2.diablo.base.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.r2.diablo.arch.component.navigation.Navigation;
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment;
import com.r2.diablo.arch.componnent.gundamx.core.FragmentHelper;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkConfig;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.componnent.gundamx.navigation.GundamNavigationAdapter;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.mpass.base.navi.PageRouterMapping;
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.DiablobaseOptions;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Links set up as InitNavigation sets them up (yzb://web.app.example/open, a gundamx adapter,
 * PageRouterMapping's routes), after DiablobaseApp and gundamx have started.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksNavigationTest {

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

    /** The app's own link prefixes, as InitNavigation's AbsNavigationAdapter gives them. */
    static class AppLinksAdapter extends GundamNavigationAdapter {
        @Override
        public String getSignKey() {
            return "";
        }

        @Override
        public String getUriPrefix() {
            return "yzb://web.app.example/open?";
        }

        @Override
        public List<String> getUriPrefixs() {
            return Arrays.asList("yzb://web.app.example/open?", "http://web.app.example/open?", "https://web.app.example/open?");
        }

        @Override
        public String buildBrowserUrl(String url) {
            return url;
        }

        @Override
        public Navigation.Action defaultFallbackUrl() {
            return Navigation.Action.HANDLED;
        }
    }

    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DiablobaseOptions options = new DiablobaseOptions.Builder().setAppKey("APP_KEY_PLACEHOLDER")
                .setApplicationPackageName("com.example.game").setAppVersion("1.1.157").build();
        DiablobaseApp.initializeApp(app, options);
        Field facade = FrameworkFacade.class.getDeclaredField("sInstance");
        facade.setAccessible(true);
        facade.set(null, null);
        FrameworkFacade.getInstance().start(EnvironmentSettings.getInstance().getApplication(),
                new FrameworkConfig.Builder().setOpenGlobalAnim(true).setDefaultHostActivity(MainActivity.class).build());

        PageRouterMapping.INSTANCE.init();
        DiablobaseLinks.getInstance().initialize(new DiablobaseLinksSettings.Builder()
                .setHost("web.app.example").setSchema("yzb").setPath("open").setDebug(false)
                .setLinksCallback(new AppLinksAdapter()).build());
    }

    @Test
    public void aLinkOpensItsPageThroughGundamx() {
        new Navigation.PageType("notice", "Notice", NoticePage.class.getName());

        Navigation.Action.parse("yzb://web.app.example/open?pageType=notice&title=Hello", null).jumpTo();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity host = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BaseFragment top = FragmentHelper.getBackStackTopFragment(host.getSupportFragmentManager());
        assertTrue(top instanceof NoticePage);
        assertEquals("Hello", ((TextView) top.getView()).getText().toString());
    }

    @Test
    public void pageRouterMappingRoutesTheAppsLinks() {
        Bundle extras = new Bundle();
        extras.putString("from", "push");

        Navigation.Action home = Navigation.Action.parse("https://web.app.example/open?pageType=home&tab=2", extras);
        assertEquals(PageRouterMapping.INSTANCE.getHOME().className, home.targetClassName);
        assertEquals(4, home.params.getInt("extra_ba_mode"));
        assertEquals("2", home.params.getString("tab"));
        assertEquals("push", home.params.getString("from"));

        Navigation.Action web = Navigation.Action.parse("/web?url=https://example.com/a", null);
        assertEquals(PageRouterMapping.INSTANCE.getWEB_PAGE().className, web.targetClassName);
        assertEquals("https://example.com/a", web.params.getString("url"));
    }

    @Test
    public void aLinkNamingNoPageFallsBackAndOpensNothing() {
        Navigation.Action action = Navigation.Action.parse("yzb://web.app.example/open?pageType=no_such_page", null);

        assertSame(Navigation.Action.HANDLED, action);
        assertTrue(action.jumpTo());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Links that are not the app's own go to the adapter (none here) and give no action.
        assertNull(Navigation.Action.parse("ftp://elsewhere.example/x", null));
        assertTrue(DiablobaseLinks.getInstance().matchSchemeWhiteList("tel:10086"));
        assertFalse(DiablobaseLinks.getInstance().matchSchemeWhiteList("ftp://elsewhere.example/x"));
    }
}
