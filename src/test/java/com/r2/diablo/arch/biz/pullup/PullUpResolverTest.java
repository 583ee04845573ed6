/*
 * Checks PullUpResolver.resolve against one launcher activity whose intent is swapped between
 * calls. An ACTION_VIEW intent's data uri wins and its extras become intentExtras. A plain
 * MAIN/LAUNCHER intent leaves only the url passed in, with null extras, and a null fallback gives
 * a null url. Because the same activity is reused, resolve must read the activity's current intent
 * each time, not the one it was created with.
 */
package com.r2.diablo.arch.biz.pullup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher hands StartupFlow {url, params}: the deep link the launching intent carries, else
 * the APK's pull-up url, with the intent's extras as params.
 */
@RunWith(RobolectricTestRunner.class)
public class PullUpResolverTest {

    /**
     * Passed as resolve's second argument; it differs from the intent's uri only in pageType and
     * pullUpFrom, so each assertion can tell which source won.
     */
    private static final String APK_URL = "yzb://web.9game.cn/open?pageType=home&pullUpFrom=apk";

    @Test
    public void launchingIntentGivesUrlAndExtrasElseTheApkPullUpUrl() {
        // A notification tap: ACTION_VIEW with the pull-up uri and the stat extras.
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("yzb://web.9game.cn/open?pageType=web&pullUpFrom=tzl"));
        view.putExtra("msg_id", "m1");
        ActivityController<Activity> launcher = Robolectric.buildActivity(Activity.class, view).create();

        PullUpInfo info = PullUpResolver.resolve(launcher.get(), APK_URL);
        assertEquals("yzb://web.9game.cn/open?pageType=web&pullUpFrom=tzl", info.url);
        assertEquals("m1", info.intentExtras.getString("msg_id"));

        // A plain launcher intent (set as LaunchAndPullUpActivityHelper.handleOnNewIntent does): only
        // the APK url is left.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.get().setIntent(main);
        info = PullUpResolver.resolve(launcher.get(), APK_URL);
        assertEquals(APK_URL, info.url);
        // With no extras on the intent, intentExtras is null rather than an empty bundle.
        assertNull(info.intentExtras);

        // With neither a deep link nor a fallback, resolve still returns an info object, only its
        // url is null.
        info = PullUpResolver.resolve(launcher.get(), null);
        assertNull(info.url);
        launcher.destroy();
    }
}
