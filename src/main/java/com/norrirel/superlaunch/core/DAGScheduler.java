/*
 * Turns a stage name plus provider, factory and graph construct into a ready-to-run DAGStage. A
 * fresh task chain is filled by the construct, one task is looked up per node, and all of them are
 * bound to the config's executor. The DAGStage constructor rejects a cyclic graph, so createStage
 * throws IllegalStateException for one.
 */
package com.norrirel.superlaunch.core;

import com.norrirel.superlaunch.core.task.DefaultTaskFactory;
import com.norrirel.superlaunch.core.task.Task;
import com.norrirel.superlaunch.core.task.TaskFactory;
import com.norrirel.superlaunch.core.task.TaskProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds stages whose tasks run on the config's executor. */
public class DAGScheduler<K, V> {

    private final DAGSchedulerConfig<K, V> config;

    public DAGScheduler(DAGSchedulerConfig<K, V> config) {
        this.config = config;
    }

    /**
     * Lets the graph construct name the stage's tasks, then takes each from the factory (a null
     * factory hands on the provider's task). A node without a task stays in the graph and is skipped.
     */
    public DAGStage<K, V> createStage(String name, TaskProvider<K, V> provider, TaskFactory<K, V> factory,
                                      DAGStageGraphConstruct<K> construct) {
        // A fresh chain for each call, so stages built by the same scheduler never share a graph.
        DAGTaskChain<K> chain = new DAGTaskChain<>();
        if (construct != null) {
            construct.construct(name, chain);
        }
        TaskFactory<K, V> taskFactory = factory != null ? factory : new DefaultTaskFactory<K, V>();
        // The LinkedHashMap keeps the tasks in the order the construct named the nodes.
        Map<K, Task<K, V>> tasks = new LinkedHashMap<>();
        for (K id : chain.getTasks()) {
            // A null task is stored as it is. DAGStage still counts the node, completes it without
            // running anything, and so releases its successors.
            tasks.put(id, taskFactory.newTask(id, provider));
        }
        // If the config holds a null executor, DAGStage runs every task on the thread that calls
        // execute.
        return new DAGStage<>(name, chain, tasks, config.getExecutor());
    }
}
