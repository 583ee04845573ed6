/*
 * Pins down how TaskExecutor handles threads and timing: plain tasks go to a background thread,
 * delayed ones wait on the main looper's clock, and UI tasks are posted to the main looper in
 * delay order. The tests move time forward by idling the main looper and use latches to wait for
 * background threads.
 */
package com.r2.diablo.arch.library.base.taskexecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Background and UI-thread tasks run, wait and are cancelled as the method names say. */
@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    @Test
    public void backgroundTasksRunOffTheMainThreadAndScheduledOnesWaitForTheirDelay() throws Exception {
        Thread main = Looper.getMainLooper().getThread();
        AtomicReference<Thread> ran = new AtomicReference<>();
        CountDownLatch now = new CountDownLatch(1);
        TaskExecutor.executeTask(() -> { ran.set(Thread.currentThread()); now.countDown(); });
        // The latch waits in real time because the background thread runs apart from the looper.
        assertTrue(now.await(5, TimeUnit.SECONDS));
        assertNotSame(main, ran.get());

        CountDownLatch later = new CountDownLatch(1);
        // The delay is timed on the main looper's clock, so only idling that looper brings the
        // task closer to firing.
        TaskExecutor.scheduleTask(1000, later::countDown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        // At 999 ms the task has not fired, even after 200 ms of real waiting.
        assertFalse(later.await(200, TimeUnit.MILLISECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // One more looper millisecond reaches 1000 and releases the task.
        assertTrue(later.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void uiTasksRunOnTheMainLooperInDelayOrderAndRemovedOnesNever() {
        List<String> order = new ArrayList<>();
        Runnable cancelled = () -> order.add("cancelled");
        TaskExecutor.scheduleTaskOnUiThread(800, () -> order.add("late:" + (Thread.currentThread() == Looper.getMainLooper().getThread())));
        TaskExecutor.scheduleTaskOnUiThread(300, cancelled);
        TaskExecutor.runTaskOnUiThread(() -> order.add("now"));
        // Removal matches the same Runnable instance that was scheduled, so the 300 ms task never
        // runs.
        TaskExecutor.removeTaskOnUiThread(cancelled);
        assertTrue("posted, not run inline", order.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("now"), order);
        // Advancing to 800 ms runs the late task, which records that it ran on the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(List.of("now", "late:true"), order);

        // On the main thread postIfNotUiThread runs before returning.
        List<Thread> inline = new ArrayList<>();
        // Called from the main thread, postIfNotUiThread runs the task before returning instead of
        // posting it.
        TaskExecutor.postIfNotUiThread(() -> inline.add(Thread.currentThread()));
        assertEquals(1, inline.size());
        assertSame(Looper.getMainLooper().getThread(), inline.get(0));
    }
}
