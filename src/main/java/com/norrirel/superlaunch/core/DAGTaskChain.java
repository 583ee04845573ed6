/*
 * Records a stage's task graph as each node's set of predecessors, with nodes in the order they
 * were first named. Constructs write it through createInitialTask and createTaskPair, and DAGStage
 * reads it through getTasks and getPredecessors.
 */
package com.norrirel.superlaunch.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The task graph of one stage, as a stage graph construct writes it: nodes and "before → after" edges. */
public class DAGTaskChain<T> {

    /** Each node with the nodes that must finish before it starts, in the order they were named. */
    private final Map<T, Set<T>> predecessors = new LinkedHashMap<>();

    public void createInitialTask(T task) {
        // Naming an existing node again changes nothing and keeps its first position.
        node(task);
    }

    /** Adds both tasks; after starts only when before has finished. */
    public void createTaskPair(T before, T after) {
        node(before);
        // Predecessors form a set, so calling createTaskPair("a", "b") twice still leaves b
        // waiting on a once.
        node(after).add(before);
    }

    /**
     * Returns the stored set itself, which createTaskPair adds to in place.
     */
    private Set<T> node(T task) {
        Set<T> set = predecessors.get(task);
        if (set == null) {
            set = new LinkedHashSet<>();
            predecessors.put(task, set);
        }
        return set;
    }

    public Set<T> getTasks() {
        // A read-only view of the live key set, so nodes added later show up in it.
        return Collections.unmodifiableSet(predecessors.keySet());
    }

    public Set<T> getPredecessors(T task) {
        Set<T> set = predecessors.get(task);
        // An unknown node reports no predecessors instead of null.
        return set == null ? Collections.<T>emptySet() : Collections.unmodifiableSet(set);
    }
}
