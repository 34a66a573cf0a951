// Stand-in for the maker's library (not served by any registry): hears a task's result or its failure.
package com.comcast.cim.cmasl.taskexecutor.listener;

import com.comcast.cim.cmasl.taskexecutor.exceptions.TaskExecutionException;

public interface TaskExecutionListener<T> {
    void onPostExecute(T result);

    void onError(TaskExecutionException exception);
}
