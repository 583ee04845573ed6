/*
 * Checks named notification delivery through the framework Environment: listeners registered
 * directly by name, pages whose annotation lists names, and senders on other threads. Recorder and
 * SharePage only append what they receive, so each test reads delivery counts and, for Recorder,
 * the delivering thread. setUp starts the framework before every case, and each test registers its
 * own listeners.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.r2.diablo.arch.mpass.launcher.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Registers for the single name in its annotation, and the second test expects that
     * registration to last only while the page is alive.
     */
    @RegisterNotifications({"notify_share"})
    public static class SharePage extends GundamxPageTest.PageA {
        final List<Notification> received = new ArrayList<>();

        @Override
        public void onNotify(Notification notification) {
            received.add(notification);
        }
    }

    static class Recorder implements INotify {
        final List<Notification> received = new ArrayList<>();
        /**
         * Stays null until the first delivery, so the thread test can tell whether delivery was
         * synchronous.
         */
        Thread thread;

        @Override
        public void onNotify(Notification notification) {
            received.add(notification);
            thread = Thread.currentThread();
        }
    }

    private Environment env;

    @Before
    public void setUp() throws Exception {
        env = GundamxPageTest.startFramework(RuntimeEnvironment.getApplication());
    }

    @Test
    public void notificationReachesListenersOfItsNameOnlyUntilUnregistered() {
        Recorder share = new Recorder();
        Recorder other = new Recorder();
        env.registerNotification("notify_share", share);
        // Registering the same listener twice under one name still gives one delivery per send, as
        // the count of 1 below shows.
        env.registerNotification("notify_share", share);
        env.registerNotification("upgrade_download_complete", other);

        Bundle data = new Bundle();
        data.putString("content", "hello");
        env.sendNotification("notify_share", data);
        assertEquals(1, share.received.size());
        // The listener gets the very Bundle that was sent, not a copy.
        assertSame(data, share.received.get(0).bundleData);
        assertEquals(0, other.received.size());

        env.unregisterNotification("notify_share", share);
        env.sendNotification("notify_share");
        // Still 1: after unregistering, the send reaches nobody, and the one-argument send needs
        // no Bundle.
        assertEquals(1, share.received.size());
    }

    @Test
    public void pageRegistersItsAnnotatedNamesWhileCreated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        env.startFragment(SharePage.class.getName());
        // Fragment start is posted, so the main looper must drain before the page is on top of the
        // back stack.
        shadowOf(Looper.getMainLooper()).idle();
        SharePage page = (SharePage) FragmentHelper.getBackStackTopFragment(
                controller.get().getSupportFragmentManager());

        env.sendNotification("notify_share");
        assertEquals(1, page.received.size());

        // Destroying the host activity tears the page down and removes its annotated registration,
        // so a later send no longer reaches it.
        controller.pause().stop().destroy();
        env.sendNotification("notify_share");
        assertEquals(1, page.received.size());
    }

    @Test
    public void notificationSentOffTheMainThreadIsDeliveredOnIt() throws Exception {
        Recorder recorder = new Recorder();
        env.registerNotification("upgrade_download_progress_changed", recorder);
        Thread sender = new Thread(() -> env.sendNotification("upgrade_download_progress_changed"));
        sender.start();
        sender.join();
        // A send from another thread only posts the delivery, so nothing has run when the sender
        // finishes.
        assertNull(recorder.thread);

        // Draining the main looper runs the posted delivery, and it runs on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.received.size());
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
    }
}
