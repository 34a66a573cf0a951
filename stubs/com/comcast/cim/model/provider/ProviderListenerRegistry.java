// Stand-in for the maker's library (not served by any registry): remembers which listener waits on which executor, so that
// a screen can drop them all when it stops.
package com.comcast.cim.model.provider;

import com.comcast.cim.cmasl.taskexecutor.executor.TaskExecutor;
import com.comcast.cim.cmasl.taskexecutor.listener.TaskExecutionListener;

import java.util.ArrayList;
import java.util.List;

public class ProviderListenerRegistry {
    private final List<Runnable> cancellations = new ArrayList<>();

    public synchronized <T> void register(final TaskExecutor<T> provider, final TaskExecutionListener<T> listener) {
        cancellations.add(new Runnable() {
            @Override
            public void run() {
                provider.cancelNotificationsFor(listener);
            }
        });
    }

    public synchronized void cancelAllAndClear() {
        for (Runnable cancellation : cancellations) {
            cancellation.run();
        }
        cancellations.clear();
    }
}
