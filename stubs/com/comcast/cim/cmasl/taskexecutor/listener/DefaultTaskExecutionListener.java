// Stand-in for the maker's library (not served by any registry): a listener that ignores what it does not override.
package com.comcast.cim.cmasl.taskexecutor.listener;

import com.comcast.cim.cmasl.taskexecutor.exceptions.TaskExecutionException;

public abstract class DefaultTaskExecutionListener<T> implements TaskExecutionListener<T> {
    @Override
    public void onPostExecute(T result) {
    }

    @Override
    public void onError(TaskExecutionException exception) {
    }
}
