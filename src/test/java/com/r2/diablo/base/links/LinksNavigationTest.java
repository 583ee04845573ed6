package com.r2.diablo.base.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.r2.diablo.arch.component.navigation.Navigation;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.mpass.base.navi.PageRouterMapping;
import com.r2.diablo.arch.mpass.launcher.task.InitGundamX;
import com.r2.diablo.arch.mpass.launcher.task.InitNavigation;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.DiablobaseOptions;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The routing rules of the app's links, set up by InitNavigation after DiablobaseApp and gundamx. */
@RunWith(RobolectricTestRunner.class)
public class LinksNavigationTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DiablobaseApp.initializeApp(app, new DiablobaseOptions.Builder().setAppKey("APP_KEY_PLACEHOLDER")
                .setApplicationPackageName("com.example.game").setAppVersion("1.1.157").build());
        Field facade = FrameworkFacade.class.getDeclaredField("sInstance");
        facade.setAccessible(true);
        facade.set(null, null);
        new InitGundamX().run();
        new InitNavigation().run();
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
    public void aLinkNamingNoPageOrSchemeFallsBackAndOpensNothing() {
        Navigation.Action action = Navigation.Action.parse("yzb://web.app.example/open?pageType=no_such_page", null);

        assertSame(Navigation.Action.HANDLED, action);
        assertTrue(action.jumpTo());
        assertSame(Navigation.Action.HANDLED, Navigation.Action.parse("ftp://elsewhere.example/x", null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
