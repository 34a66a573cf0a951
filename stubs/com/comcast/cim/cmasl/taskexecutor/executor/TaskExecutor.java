// Stand-in for the maker's library (not served by any registry). Runs its task off the main thread for each execute() and hands the
// result, or the TaskExecutionException, to the listener on the main thread, unless cancelNotificationsFor
// has dropped that listener by then.
package com.comcast.cim.cmasl.taskexecutor.executor;

import android.os.Handler;
import android.os.Looper;

import com.comcast.cim.cmasl.taskexecutor.exceptions.TaskExecutionException;
import com.comcast.cim.cmasl.taskexecutor.listener.TaskExecutionListener;
import com.comcast.cim.cmasl.taskexecutor.task.SimpleTask;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class TaskExecutor<T> {
    private final SimpleTask<T> task;
    private final ExecutorService executorService;
    private final Set<TaskExecutionListener<T>> listening = Collections.synchronizedSet(
            Collections.<TaskExecutionListener<T>>newSetFromMap(new IdentityHashMap<TaskExecutionListener<T>, Boolean>()));

    public TaskExecutor(SimpleTask<T> task, ExecutorService executorService) {
        this.task = task;
        this.executorService = executorService;
    }

    public TaskExecutionListener<T> execute(final TaskExecutionListener<T> listener) {
        listening.add(listener);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                TaskExecutionException failure = null;
                try {
                    result = task.execute();
                } catch (TaskExecutionException e) {
                    failure = e;
                } catch (RuntimeException e) {
                    failure = new TaskExecutionException(e);
                }
                final T finalResult = result;
                final TaskExecutionException finalFailure = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!listening.remove(listener)) {
                            return;
                        }
                        if (finalFailure != null) {
                            listener.onError(finalFailure);
                        } else {
                            listener.onPostExecute(finalResult);
                        }
                    }
                });
            }
        });
        return listener;
    }

    public void cancelNotificationsFor(TaskExecutionListener<T> listener) {
        listening.remove(listener);
    }
}
