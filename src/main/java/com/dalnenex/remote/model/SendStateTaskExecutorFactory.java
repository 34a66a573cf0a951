/*
 * Wraps RemoteServiceClient.sendState in a task from the shared TaskExecutorFactory, so the
 * blocking state call runs as a task whose String result is the voice service's answer body.
 */
package com.dalnenex.remote.model;

import com.comcast.cim.cmasl.taskexecutor.executor.TaskExecutor;
import com.comcast.cim.cmasl.taskexecutor.executor.TaskExecutorFactory;
import com.comcast.cim.cmasl.taskexecutor.task.SimpleTask;

/**
 * Makes the tasks that tell the voice service at a route what state a recording is in.
 */
public class SendStateTaskExecutorFactory {

    private final TaskExecutorFactory taskExecutorFactory;
    private final RemoteServiceClient remoteServiceClient;

    public SendStateTaskExecutorFactory(TaskExecutorFactory taskExecutorFactory, RemoteServiceClient remoteServiceClient) {
        this.taskExecutorFactory = taskExecutorFactory;
        this.remoteServiceClient = remoteServiceClient;
    }

    public TaskExecutor<String> create(final String route, final String cid, final String state) {
        return taskExecutorFactory.create(new SimpleTask<String>() {
            @Override
            public String execute() {
                // The arguments are captured at create time; each executor sends that one route,
                // cid and state, and a bad route or failed call reaches its listener as
                // TaskExecutionException.
                return remoteServiceClient.sendState(route, cid, state);
            }
        });
    }
}
