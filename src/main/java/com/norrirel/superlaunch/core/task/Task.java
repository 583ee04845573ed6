/*
 * Base class for a stage task. Subclasses implement execute, and the run-immediately flag decides
 * which thread runs it.
 */
package com.norrirel.superlaunch.core.task;

/**
 * One startup task of a stage. Tasks marked to run immediately run on the thread that executes the
 * stage; the others run on the stage's executor.
 */
public abstract class Task<K, V> {

    /**
     * Holds whatever setId stored, and is null until it is called.
     */
    private K id;
    /**
     * Volatile because it may be set on one thread and read by the stage's dispatcher on another.
     */
    private volatile boolean runImmediately;

    public K getId() {
        return id;
    }

    public void setId(K id) {
        this.id = id;
    }

    public void shouldRunImmediately(boolean runImmediately) {
        this.runImmediately = runImmediately;
    }

    public boolean shouldRunImmediately() {
        return runImmediately;
    }

    public abstract V execute();
}
