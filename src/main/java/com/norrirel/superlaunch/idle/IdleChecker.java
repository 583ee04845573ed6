/*
 * Defers work on the main thread until its message queue goes idle. setup posts a message which,
 * when handled, installs a one-shot idle handler that logs the tag and runs the task.
 */
package com.norrirel.superlaunch.idle;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import com.r2.diablo.arch.library.base.log.L;

/** Runs a task once, on the main thread, the next time the main thread has nothing else to do. */
public final class IdleChecker {

    private IdleChecker() {
    }

    public static void setup(final String tag, final Runnable runnable) {
        // Added from a message, so a main thread that is idle already wakes and then runs it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This runs on the main looper, so myQueue is the main thread's queue.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        L.d("SuperLaunch: main thread idle, " + tag);
                        runnable.run();
                        // Returning false removes the handler after its first call, so the task
                        // runs only once.
                        return false;
                    }
                });
            }
        });
    }
}
