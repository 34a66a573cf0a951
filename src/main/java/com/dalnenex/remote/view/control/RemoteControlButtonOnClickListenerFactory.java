/*
 * Builds one click listener per key code. On each click it reads the chosen box's device key from
 * the user settings, wraps RemoteServiceClient.pressKey in a task, registers the task with the
 * caller's registry and runs it. The registry ties each send to the screen that made it, and any
 * TaskExecutionException from the send, whether an I/O error or a non-2xx answer, ends as a short
 * toast.
 */
package com.dalnenex.remote.view.control;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.comcast.cim.cmasl.taskexecutor.exceptions.TaskExecutionException;
import com.comcast.cim.cmasl.taskexecutor.executor.TaskExecutor;
import com.comcast.cim.cmasl.taskexecutor.executor.TaskExecutorFactory;
import com.comcast.cim.cmasl.taskexecutor.listener.DefaultTaskExecutionListener;
import com.comcast.cim.cmasl.taskexecutor.task.SimpleTask;
import com.comcast.cim.model.provider.ProviderListenerRegistry;
import com.dalnenex.remote.R;
import com.dalnenex.remote.model.RemoteServiceClient;
import com.dalnenex.remote.model.RemoteUserManager;

/**
 * Makes the click listeners of the remote's buttons: each click sends its key to the chosen box
 * through the remote service, registered so that the screen's onStop cancels it, and a failed send
 * shows the rtune error.
 */
public class RemoteControlButtonOnClickListenerFactory {

    private final TaskExecutorFactory taskExecutorFactory;
    private final RemoteServiceClient remoteServiceClient;
    private final RemoteUserManager userManager;

    public RemoteControlButtonOnClickListenerFactory(TaskExecutorFactory taskExecutorFactory, RemoteServiceClient remoteServiceClient, RemoteUserManager userManager) {
        this.taskExecutorFactory = taskExecutorFactory;
        this.remoteServiceClient = remoteServiceClient;
        this.userManager = userManager;
    }

    /**
     * The same registry is shared by every listener of one screen, so cancelling it stops all of
     * that screen's sends.
     */
    public View.OnClickListener create(final String keyCode, final ProviderListenerRegistry registry) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = view.getContext();
                // Read at click time, not when the listener is made, so a box chosen later is the
                // one used; null while no box has been chosen.
                final String deviceKey = userManager.getUserSettings().getSetTopBoxDeviceKey();
                // Each click makes its own task, so quick repeated taps send one request each.
                TaskExecutor<Void> keyPress = taskExecutorFactory.create(new SimpleTask<Void>() {
                    @Override
                    public Void execute() {
                        remoteServiceClient.pressKey(deviceKey, keyCode);
                        return null;
                    }
                });
                DefaultTaskExecutionListener<Void> listener = new DefaultTaskExecutionListener<Void>() {
                    @Override
                    public void onError(TaskExecutionException exception) {
                        // Uses the context captured from the clicked view before the task ran.
                        Toast.makeText(context, R.string.rtune_error, Toast.LENGTH_SHORT).show();
                    }
                };
                // Registered before execute, so the registry knows the task from its start and a
                // cancel can reach it while it runs.
                registry.register(keyPress, listener);
                keyPress.execute(listener);
            }
        };
    }
}
