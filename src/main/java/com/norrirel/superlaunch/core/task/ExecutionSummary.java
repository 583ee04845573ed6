/*
 * Immutable value describing one stage run. DAGStage fills it with uptime milliseconds and counts.
 */
package com.norrirel.superlaunch.core.task;

/** One stage run: its uptime bounds, the number of graph nodes and how many of them ran a task. */
public class ExecutionSummary {

    private final long startTime;
    private final long endTime;
    /**
     * Every node of the graph is counted, including nodes with no task, so total can exceed
     * executed. For example, four nodes with one missing task give total 4 and executed 3.
     */
    private final int total;
    private final int executed;

    public ExecutionSummary(long startTime, long endTime, int total, int executed) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.total = total;
        this.executed = executed;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getTotal() {
        return total;
    }

    public int getExecuted() {
        return executed;
    }

    @Override
    public String toString() {
        return "ExecutionSummary{start=" + startTime + ", end=" + endTime + ", total=" + total
                + ", executed=" + executed + '}';
    }
}
