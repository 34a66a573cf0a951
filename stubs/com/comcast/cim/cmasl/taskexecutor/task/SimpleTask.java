// Stand-in for the maker's library (not served by any registry): work that gives a result or throws TaskExecutionException.
package com.comcast.cim.cmasl.taskexecutor.task;

public abstract class SimpleTask<T> {
    public abstract T execute();
}
