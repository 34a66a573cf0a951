// Stand-in for the maker's library (not served by any registry): makes a TaskExecutor for a task; all share one pool of threads.
package com.comcast.cim.cmasl.taskexecutor.executor;

import com.comcast.cim.cmasl.taskexecutor.task.SimpleTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutorFactory {
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    public <T> TaskExecutor<T> create(SimpleTask<T> task) {
        return new TaskExecutor<>(task, executorService);
    }
}
