/*
 * Runs one stage's task graph. The constructor derives successor lists from the chain's
 * predecessor sets and rejects cycles. execute counts each node's unfinished predecessors and
 * dispatches a node when its count reaches zero, either to the executor or to a queue that the
 * calling thread drains until every node has completed. Per-run state lives in a new Run object,
 * while the timing records survive between calls: they are cleared when a run starts and read by
 * print.
 */
package com.norrirel.superlaunch.core;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import com.norrirel.superlaunch.core.task.ExecutionResults;
import com.norrirel.superlaunch.core.task.ExecutionSummary;
import com.norrirel.superlaunch.core.task.Task;
import com.r2.diablo.arch.library.base.log.L;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;

/**
 * One named stage: a task graph and the executor its tasks run on. {@link #execute} runs every
 * task once and returns when all have finished.
 */
public class DAGStage<K, V> {

    /** When one task of the last run started and ended (uptime ms) and whether it ran on the main thread. */
    public static class TaskRecord {
        /**
         * Uptime in milliseconds, taken just before the task ran. endTime stays 0 until the task
         * returns or throws.
         */
        private final long startTime;
        private long endTime;
        private final boolean mainThread;

        TaskRecord(long startTime, boolean mainThread) {
            this.startTime = startTime;
            this.mainThread = mainThread;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public boolean isMainThread() {
            return mainThread;
        }
    }

    private final String name;
    private final DAGTaskChain<K> chain;
    private final Map<K, Task<K, V>> tasks;
    private final Executor executor;
    /**
     * Every node gets a list, even one with no successors, so complete never reads a null list for
     * a node of the chain.
     */
    private final Map<K, List<K>> successors = new HashMap<>();
    /**
     * Keyed by String.valueOf(id), so two ids with the same string form share one entry. The map
     * is synchronized because pool threads add to it, and its insertion order is the order in
     * which tasks started.
     */
    private final Map<String, TaskRecord> records = Collections.synchronizedMap(new LinkedHashMap<String, TaskRecord>());

    public DAGStage(String name, DAGTaskChain<K> chain, Map<K, Task<K, V>> tasks, Executor executor) {
        this.name = name;
        this.chain = chain;
        this.tasks = tasks;
        this.executor = executor;
        // Two passes are needed: every list must exist before edges are added. createTaskPair
        // always makes the predecessor a node too, so successors.get(before) finds a list.
        for (K id : chain.getTasks()) {
            successors.put(id, new ArrayList<K>());
        }
        for (K id : chain.getTasks()) {
            for (K before : chain.getPredecessors(id)) {
                successors.get(before).add(id);
            }
        }
        // Failing here keeps execute from waiting forever on nodes whose count could never reach
        // zero.
        checkAcyclic();
    }

    public String getName() {
        return name;
    }

    /**
     * Kahn's algorithm: it peels off nodes with no unfinished predecessors and counts them. For
     * A→B and B→A, both start waiting on 1, nothing is ready, sorted stays 0, which is less than
     * 2, and the constructor throws.
     */
    private void checkAcyclic() {
        Map<K, Integer> waiting = new HashMap<>();
        ArrayDeque<K> ready = new ArrayDeque<>();
        for (K id : chain.getTasks()) {
            int n = chain.getPredecessors(id).size();
            waiting.put(id, n);
            if (n == 0) {
                ready.add(id);
            }
        }
        int sorted = 0;
        while (!ready.isEmpty()) {
            K id = ready.poll();
            sorted++;
            for (K after : successors.get(id)) {
                // put returns the old count, so an old value of 1 means the node just reached 0
                // and becomes ready.
                if (waiting.put(after, waiting.get(after) - 1) == 1) {
                    ready.add(after);
                }
            }
        }
        // Nodes still waiting above 0 are those on or behind a cycle. The message shows all the
        // counts.
        if (sorted < waiting.size()) {
            throw new IllegalStateException("stage " + name + " has a cycle among " + waiting);
        }
    }

    /**
     * Runs the graph: a task starts once every task paired before it has finished (or thrown, or been
     * skipped for want of a task). Tasks that should run immediately run on the calling thread, the
     * others on the stage's executor; the call returns when all have finished.
     */
    public Pair<ExecutionResults<K, V>, ExecutionSummary> execute(SchedulePolicy policy) {
        final Run run = new Run();
        long start = SystemClock.uptimeMillis();
        records.clear();
        // All counts are stored before the first dispatch, because a pool thread that finishes a
        // task at once already decrements its successors' counts in complete.
        List<K> initial = new ArrayList<>();
        for (K id : chain.getTasks()) {
            int n = chain.getPredecessors(id).size();
            run.waiting.put(id, n);
            if (n == 0) {
                initial.add(id);
            }
        }
        for (K id : initial) {
            run.dispatch(id);
        }
        try {
            // An empty graph is done at once, because finished 0 equals a size of 0, so execute
            // returns with total 0 and executed 0.
            while (!run.allDone()) {
                // take blocks until either a caller-thread task or the empty wake-up from complete
                // arrives. allDone is then checked again.
                run.callerQueue.take().run();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            L.w("SuperLaunch: stage " + name + " interrupted");
        }
        // total counts nodes, executed only the tasks that ran. For example, three nodes, one
        // without a task, give total 3 and executed 2.
        ExecutionSummary summary = new ExecutionSummary(start, SystemClock.uptimeMillis(), tasks.size(), run.executed);
        return new Pair<>(run.results, summary);
    }

    /** The state of one execute call. */
    private class Run {
        final ExecutionResults<K, V> results = new ExecutionResults<>();
        final BlockingQueue<Runnable> callerQueue = new LinkedBlockingQueue<>();
        final Map<K, Integer> waiting = new HashMap<>();
        /**
         * Nodes completed in this run, including those skipped for want of a task. It is guarded
         * by the Run's monitor, as are waiting and executed.
         */
        int finished;
        int executed;

        /**
         * Synchronized because finished is written by pool threads and read by the caller.
         */
        synchronized boolean allDone() {
            return finished == tasks.size();
        }

        void dispatch(final K id) {
            final Task<K, V> task = tasks.get(id);
            if (task == null) {
                L.w("SuperLaunch: stage " + name + " has no task " + id + ", skipped");
                // A missing task completes the node at once, so its successors are still released
                // and the run can end.
                complete(id);
                return;
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    runTask(id, task);
                    complete(id);
                }
            };
            // With no executor, every task runs on the calling thread, in the order it becomes
            // ready.
            if (task.shouldRunImmediately() || executor == null) {
                callerQueue.add(runnable);
                return;
            }
            try {
                executor.execute(runnable);
            } catch (RejectedExecutionException e) {
                // A rejected task falls back to the calling thread, so every node still runs and
                // completes.
                callerQueue.add(runnable);
            }
        }

        void runTask(K id, Task<K, V> task) {
            // The main-thread flag is true only when the thread draining the caller queue is the
            // main thread.
            TaskRecord record = new TaskRecord(SystemClock.uptimeMillis(), Looper.myLooper() == Looper.getMainLooper());
            records.put(String.valueOf(id), record);
            try {
                results.success(id, task.execute());
            } catch (Throwable t) {
                L.e("SuperLaunch: task " + id + " of stage " + name + " failed");
                L.e(t);
                results.failure(id, t);
            }
            record.endTime = SystemClock.uptimeMillis();
            synchronized (this) {
                executed++;
            }
        }

        void complete(K id) {
            // Ready nodes are collected under the lock but dispatched after it, so the monitor is
            // not held while tasks are submitted. For A→B and A→C, completing A drops both counts
            // from 1 to 0 and dispatches B and C.
            List<K> ready = new ArrayList<>();
            boolean done;
            synchronized (this) {
                finished++;
                for (K after : successors.get(id)) {
                    int left = waiting.get(after) - 1;
                    waiting.put(after, left);
                    if (left == 0) {
                        ready.add(after);
                    }
                }
                // Computed inside the lock, so exactly one completer sees the last node finish.
                done = finished == tasks.size();
            }
            for (K after : ready) {
                dispatch(after);
            }
            // The wake-up is always added on the last completion, so even when the caller is
            // already blocked in take, the loop sees allDone and ends.
            if (done) {
                // wakes the calling thread when the last task finished on the executor
                callerQueue.add(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    /** Appends the last run's task times to the builder and returns them by task id. */
    public Map<String, TaskRecord> print(StringBuilder builder) {
        Map<String, TaskRecord> copy;
        synchronized (records) {
            copy = new LinkedHashMap<>(records);
        }
        builder.append("stage ").append(name);
        for (Map.Entry<String, TaskRecord> e : copy.entrySet()) {
            TaskRecord r = e.getValue();
            builder.append('\n').append(e.getKey()).append(": ").append(r.getStartTime()).append(" - ")
                    .append(r.getEndTime()).append(r.isMainThread() ? " main" : " other");
        }
        return copy;
    }
}
