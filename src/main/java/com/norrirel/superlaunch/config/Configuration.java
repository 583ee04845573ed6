/*
 * Immutable holder of the three inputs a scheduler builds stages from: a task factory, a task
 * provider and a stage graph construct. Keys are String and task results are Void. The Builder
 * takes all three up front and build wraps them, so the values cannot change after construction.
 */
package com.norrirel.superlaunch.config;

import com.norrirel.superlaunch.core.DAGStageGraphConstruct;
import com.norrirel.superlaunch.core.task.TaskFactory;
import com.norrirel.superlaunch.core.task.TaskProvider;

/** What a scheduler builds its stages from: the task factory, the task provider and the stage graphs. */
public class Configuration {

    private final TaskFactory<String, Void> factory;
    private final TaskProvider<String, Void> provider;
    private final DAGStageGraphConstruct<String> dagStageGraphConstruct;

    /**
     * Nothing is checked for null here. DAGScheduler.createStage treats a null factory as the
     * default factory and a null construct as an empty graph.
     */
    private Configuration(Builder builder) {
        factory = builder.factory;
        provider = builder.provider;
        dagStageGraphConstruct = builder.dagStageGraphConstruct;
    }

    public TaskFactory<String, Void> getFactory() {
        return factory;
    }

    public TaskProvider<String, Void> getProvider() {
        return provider;
    }

    public DAGStageGraphConstruct<String> getDagStageGraphConstruct() {
        return dagStageGraphConstruct;
    }

    /**
     * All three values are required by the constructor, so build has nothing left to set. Every
     * call to build returns a new Configuration that shares the same three objects.
     */
    public static class Builder {
        private final TaskFactory<String, Void> factory;
        private final TaskProvider<String, Void> provider;
        private final DAGStageGraphConstruct<String> dagStageGraphConstruct;

        public Builder(TaskFactory<String, Void> factory, TaskProvider<String, Void> provider,
                       DAGStageGraphConstruct<String> dagStageGraphConstruct) {
            this.factory = factory;
            this.provider = provider;
            this.dagStageGraphConstruct = dagStageGraphConstruct;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
