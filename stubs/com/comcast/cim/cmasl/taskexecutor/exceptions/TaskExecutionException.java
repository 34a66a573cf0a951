// Stand-in for the maker's library (not served by any registry): a task that failed.
package com.comcast.cim.cmasl.taskexecutor.exceptions;

public class TaskExecutionException extends RuntimeException {
    public TaskExecutionException(String message) {
        super(message);
    }

    public TaskExecutionException(Throwable cause) {
        super(cause);
    }
}
