/*
 * Runs the gundamx page framework under Robolectric with MainActivity as its default host, and
 * checks how pages are started, stacked, reused and dismissed. Each test clears the facade's
 * static instance by reflection and starts it again, so no stack from an earlier test carries
 * over. Fragments are reached through fm, which first drains the main looper so committed
 * transactions have run. resumedHost gives a running host, so later starts push pages into it
 * instead of launching an activity.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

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

import androidx.fragment.app.FragmentManager;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GundamxPageTest {

    /**
     * Test page that shows its class name and keeps the last bundle passed to onNewIntent, so
     * reuse of an instance can be checked by identity.
     */
    public static class PageA extends BaseFragment {
        Bundle newIntent;

        /**
         * Gives no host of its own; the first test sees the start go to the configured default,
         * MainActivity.
         */
        @Override
        public Class getHostActivity() {
            return null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView view = new TextView(inflater.getContext());
            view.setText(getClass().getSimpleName());
            return view;
        }

        @Override
        public void onNewIntent(Bundle data) {
            newIntent = data;
        }
    }

    public static class Dialog extends BaseDialogFragment {
    }

    public static class PageB extends PageA {
    }

    public static class PageC extends PageA {
    }

    private Application app;
    private Environment env;

    /** Starts the framework the way InitGundamX does (the facade is a process singleton). */
    static Environment startFramework(Application app) throws Exception {
        // Clearing the singleton first means each call starts a new facade rather than one started
        // in an earlier test.
        resetFramework();
        // The application is set on the settings before start, and start is handed it back from
        // there.
        EnvironmentSettings.getInstance().setApplication(app);
        FrameworkFacade.getInstance().start(EnvironmentSettings.getInstance().getApplication(),
                new FrameworkConfig.Builder().setOpenGlobalAnim(true).setDefaultHostActivity(MainActivity.class).build());
        return FrameworkFacade.getInstance().getEnvironment();
    }

    /**
     * Writes null into the private static instance field by reflection, so later getInstance calls
     * do not see the old facade.
     */
    private static void resetFramework() throws Exception {
        Field instance = FrameworkFacade.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        env = startFramework(app);
    }

    private static FragmentManager fm(MainActivity activity) {
        // Idles before returning the manager, so transactions committed by a start call have run
        // when the caller looks at the stack.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager();
    }

    private static BaseFragment top(MainActivity activity) {
        return FragmentHelper.getBackStackTopFragment(fm(activity));
    }

    /**
     * A resumed host with no intent extras; while it is current, starts go into it as fragments.
     */
    private MainActivity resumedHost() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Arguments that carry only a launch mode under EXTRA_KEY_MODE.
     */
    private static Bundle mode(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt(BaseFragment.EXTRA_KEY_MODE, mode);
        return bundle;
    }

    @Test
    public void startFragmentStartsHostThatShowsPageAndBackPopsThenFinishes() {
        env.startFragment(PageA.class.getName(), null);
        // With no activity running, the start becomes an intent for the default host that names
        // the page by class in the ftag extra.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PageA.class.getName(), intent.getStringExtra("ftag"));

        // Building the host from that intent makes the page appear and the host become current.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity host = controller.get();
        assertSame(host, env.getCurrentActivity());
        PageA pageA = (PageA) top(host);
        ViewGroup content = host.findViewById(android.R.id.content);
        assertEquals("PageA", ((TextView) content.getChildAt(0)).getText().toString());

        // the host is resumed now: the next page is pushed into it, no activity is started
        env.startFragment(PageB.class.getName(), null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(top(host) instanceof PageB);
        // The page under the new one is marked covered, and it is uncovered again once the top is
        // popped below.
        assertTrue(pageA.isCovered());

        // The first back pops PageB but keeps the host running, since PageA remains.
        host.onBackPressed();
        assertSame(pageA, top(host));
        assertFalse(pageA.isCovered());
        assertFalse(host.isFinishing());
        // the last page of the app's only host: leaving the app goes through the game SDK's exit
        host.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Destroying the host takes it off the framework's activity stack, leaving zero.
        controller.pause().stop().destroy();
        assertEquals(0, env.getActivityStackSize());
    }

    @Test
    public void startFragmentWithFlagHandsPageOverInArrayExtras() {
        resumedHost(); // startFragmentWithFlag starts the host from the current activity
        env.startFragmentWithFlag(PageB.class.getName(), null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // With a current activity the flags pass through unchanged, and no NEW_TASK is added.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());

        MainActivity second = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(top(second) instanceof PageB);
        assertSame(second, env.getCurrentActivity());
    }

    @Test
    public void startFragmentWithFlagWithoutActivityStartsTheDefaultHostInANewTask() {
        env.startFragmentWithFlag(PageB.class.getName(), null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Android requires NEW_TASK for a start made outside an activity, so it is added to the
        // given flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void singleTopAndClearTopReuseThePageWithTheNewArguments() {
        MainActivity host = resumedHost();
        env.startFragment(PageA.class.getName(), null);
        PageA pageA = (PageA) top(host);
        env.startFragment(PageB.class.getName(), null);
        PageA pageB = (PageA) top(host);

        // The stack is A, B. Single top on B reuses the same instance, hands it this exact bundle
        // and leaves the count at 2.
        Bundle singleTop = mode(BaseFragment.LAUNCHER_MODE_SINGLE_TOP);
        env.startFragment(PageB.class.getName(), singleTop);
        assertSame(pageB, top(host));
        assertSame(singleTop, pageB.newIntent);
        assertEquals(2, fm(host).getBackStackEntryCount());

        // Clear top on A pops B and hands A the bundle, leaving one entry.
        Bundle clearTop = mode(BaseFragment.LAUNCHER_MODE_CLEAR_TOP);
        env.startFragment(PageA.class.getName(), clearTop);
        assertSame(pageA, top(host));
        assertSame(clearTop, pageA.newIntent);
        assertEquals(1, fm(host).getBackStackEntryCount());
    }

    @Test
    public void pageStandsOnceUnlessAddStack() {
        MainActivity host = resumedHost();
        env.startFragment(PageA.class.getName(), null);
        env.startFragment(PageB.class.getName(), null);
        // ADD_STACK pushes a second A even though one is already on the stack: A, B, A.
        env.startFragment(PageA.class.getName(), mode(BaseFragment.LAUNCHER_MODE_ADD_STACK));
        assertEquals(3, fm(host).getBackStackEntryCount());

        // without ADD_STACK the older instance goes, with the pages above it
        PageA older = (PageA) fm(host).findFragmentByTag(PageB.class.getName());
        // Traced: A, B, A loses B and the top A, then a new B goes on, so the entries are A then
        // B.
        env.startFragment(PageB.class.getName(), null);
        assertEquals(2, fm(host).getBackStackEntryCount());
        assertEquals(PageA.class.getName(), fm(host).getBackStackEntryAt(0).getName());
        assertTrue(top(host) instanceof PageB);
        assertFalse(older == top(host));
    }

    @Test
    public void startWithPopReplacesTopAndReplaceStackEmptiesStack() {
        MainActivity host = resumedHost();
        env.startFragment(PageA.class.getName(), null);
        env.startFragment(PageB.class.getName(), null);
        // Pop replaces the top, so A, B becomes A, C.
        env.startFragmentWithPop(PageC.class.getName());
        FragmentManager fm = fm(host);
        assertEquals(2, fm.getBackStackEntryCount());
        assertEquals(PageA.class.getName(), fm.getBackStackEntryAt(0).getName());
        assertTrue(top(host) instanceof PageC);

        // Replace stack clears every entry and leaves only the new B.
        env.startFragment(PageB.class.getName(), mode(BaseFragment.LAUNCHER_MODE_REPLACE_STACK));
        assertEquals(1, fm(host).getBackStackEntryCount());
        assertTrue(top(host) instanceof PageB);
    }

    @Test
    public void dialogShowsInCurrentHostAndHandsResultBackAfterDismiss() {
        MainActivity host = resumedHost();
        final Bundle[] result = new Bundle[1];
        // The listener receives whatever bundle the dialog holds when it is dismissed.
        env.startDialogFragment(Dialog.class.getName(), null, new IResultListener() {
            @Override
            public void onResult(Bundle resultData) {
                result[0] = resultData;
            }
        });
        // The dialog is found in the current host's manager under its class name as tag.
        Dialog dialog = (Dialog) fm(host).findFragmentByTag(Dialog.class.getName());
        assertTrue(dialog.getDialog().isShowing());

        Bundle bundle = new Bundle();
        dialog.setResultBundle(bundle);
        dialog.dismiss();
        // The result is delivered only once the looper runs, so it is read after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(bundle, result[0]);
    }

    @Test
    public void startOffTheMainThreadFailsAndLeavesFrameworkUnstarted() throws Exception {
        // Reset without starting, so the thread's call meets a fresh facade.
        resetFramework();
        final RuntimeException[] error = new RuntimeException[1];
        // Runs start on a plain thread rather than the test's main looper thread; the call throws
        // there and the facade stays unstarted.
        Thread thread = new Thread(() -> {
            try {
                FrameworkFacade.getInstance().start(app, null);
            } catch (RuntimeException e) {
                error[0] = e;
            }
        });
        thread.start();
        thread.join();
        assertTrue(error[0] != null);
        assertFalse(FrameworkFacade.getInstance().isStarted());

        // Called again on the test's main thread, the start succeeds even with a null config.
        FrameworkFacade.getInstance().start(app, null);
        assertTrue(FrameworkFacade.getInstance().isStarted());
    }
}
