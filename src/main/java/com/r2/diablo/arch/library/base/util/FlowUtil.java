/*
 * Runs backFlow through TaskExecutor.executeTask, then hands its result to uiFlow on the UI
 * thread; if backFlow throws, uiFlow is not called.
 */
package com.r2.diablo.arch.library.base.util;

import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;

public class FlowUtil {

    public interface BackFlow<T> {
        T execute();
    }

    public interface UIFlow<T> {
        void execute(T result);
    }

    public static <T> void flow(final BackFlow<T> backFlow, final UIFlow<T> uiFlow) {
        TaskExecutor.executeTask(() -> {
            final T result = backFlow.execute();
            TaskExecutor.runTaskOnUiThread(() -> uiFlow.execute(result));
        });
    }
}
