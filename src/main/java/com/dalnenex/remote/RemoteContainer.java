/*
 * Builds and caches the app's shared services behind one static instance: initialize stores a
 * container for the application and getInstance returns it, or null if initialize has not run.
 * Each getter creates its object on first call and returns that same object afterwards, pulling
 * its dependencies through the other getters. Asking for the click-listener factory, for example,
 * also builds the task executor factory, the service client with its User-Agent header, and the
 * user manager. The Google API client is built and connected on first use and is shared by both
 * wearable message handlers, so they ride one connection.
 */
package com.dalnenex.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.comcast.cim.cmasl.android.util.system.AndroidDevice;
import com.comcast.cim.cmasl.android.util.system.InternetConnection;
import com.comcast.cim.cmasl.taskexecutor.executor.TaskExecutor;
import com.comcast.cim.cmasl.taskexecutor.executor.TaskExecutorFactory;
import com.comcast.cim.cmasl.taskexecutor.task.SimpleTask;
import com.comcast.cim.httpcomponentsandroid.message.BasicHeader;
import com.dalnenex.remote.control.vrex.KnockKnockInfo;
import com.dalnenex.remote.model.RemoteServiceClient;
import com.dalnenex.remote.model.RemoteUserManager;
import com.dalnenex.remote.model.SendStateTaskExecutorFactory;
import com.dalnenex.remote.setup.SetTopBoxInfo;
import com.dalnenex.remote.view.control.RemoteControlButtonOnClickListenerFactory;
import com.dalnenex.remote.wearable.WearableMessageHandler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

/**
 * There should be one of these and only one of these per application process.
 *
 */
public class RemoteContainer {

    /**
     * Set by initialize; components that call getInstance in their constructors, such as the
     * wearable listener service and the splash screen, need initialize to have run first.
     */
    private static RemoteContainer instance;

    private RemoteWearableMessageHandler remoteWearableMessageHandler;

    private RemoteApplication remoteApplication;
    private GoogleApiClient googleApiClient;

    private RemoteUserManager userManager;
    private TaskExecutorFactory taskExecutorFactory;
    private RemoteServiceClient remoteServiceClient;
    private BasicHeader userAgent;
    private RemoteControlButtonOnClickListenerFactory remoteControlButtonOnClickListenerFactory;
    private TaskExecutor<List<SetTopBoxInfo>> setTopBoxListTaskExecutor;
    private TaskExecutor<KnockKnockInfo> knockKnockInfoTaskExecutor;
    private SendStateTaskExecutorFactory sendStateTaskExecutorFactory;
    private InternetConnection internetConnection;
    private WearableMessageHandler wearableMessageHandler;
    private AndroidDevice androidDevice;

    public RemoteContainer(RemoteApplication remoteApplication) {
        this.remoteApplication = remoteApplication;
    }

    /**
     * Replaces any earlier instance outright; the lazily built objects of a replaced container are
     * not carried over, because the new container starts with every field null.
     */
    public static void initialize(RemoteApplication remoteApplication) {
        instance = new RemoteContainer(remoteApplication);
    }

    public static synchronized RemoteContainer getInstance() {
        return instance;
    }

    public RemoteApplication getRemoteApplication() {
        return remoteApplication;
    }

    /**
     * The callbacks registered here only log. connect() starts the connection asynchronously, so
     * the returned client may not be connected yet and users must wait for their own onConnected.
     */
    public GoogleApiClient getGoogleApiClient() {
        if(googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getRemoteApplication())
                    .addConnectionCallbacks(
                            new GoogleApiClient.ConnectionCallbacks() {

                                @Override
                                public void onConnected(Bundle bundle) {
                                    Log.d("X1 Remote", "onConnected: " + bundle);
                                }

                                @Override
                                public void onConnectionSuspended(int cause) {
                                    Log.d("X1 Remote", "onConnectionSuspended: " + cause);
                                }
                            }
                    )
                    .addOnConnectionFailedListener(
                            new GoogleApiClient.OnConnectionFailedListener() {

                                @Override
                                public void onConnectionFailed(ConnectionResult connectionResult) {
                                    Log.d("X1 Remote", "onConnectionFailed: " + connectionResult);
                                }
                            }
                    )
                    // Request access only to the Wearable API
                    .addApi(Wearable.API)
                    .build();

            // Connecting right after build means the first caller triggers the connection; later
            // calls return the same client without reconnecting.
            googleApiClient.connect();
        }
        return googleApiClient;
    }

    /**
     * Built on the same GoogleApiClient as the handler from getWearableMessageHandler, so both see
     * the same connection and callbacks.
     */
    public RemoteWearableMessageHandler getRemoteWearableMessageHandler() {
        if(remoteWearableMessageHandler == null) {
            remoteWearableMessageHandler = new RemoteWearableMessageHandler(getRemoteApplication(), getGoogleApiClient());
        }
        return remoteWearableMessageHandler;
    }

    public synchronized RemoteUserManager getUserManager() {
        if (userManager == null) {
            userManager = new RemoteUserManager(getRemoteApplication());
        }
        return userManager;
    }

    public synchronized TaskExecutorFactory getTaskExecutorFactory() {
        if (taskExecutorFactory == null) {
            taskExecutorFactory = new TaskExecutorFactory();
        }
        return taskExecutorFactory;
    }

    public synchronized BasicHeader getUserAgent() {
        if (userAgent == null) {
            // Example: with app_name "Remote" on Android 9 the header value is "Remote Android/9".
            // The header is cached, so a later locale change does not alter it.
            userAgent = new BasicHeader("User-Agent", getRemoteApplication().getString(R.string.app_name) + " Android/" + Build.VERSION.RELEASE);
        }
        return userAgent;
    }

    /**
     * The remote service's address is the setting remote_service_url.
     */
    public synchronized RemoteServiceClient getRemoteServiceClient() {
        if (remoteServiceClient == null) {
            remoteServiceClient = new RemoteServiceClient(getRemoteApplication().getString(R.string.remote_service_url), getUserAgent());
        }
        return remoteServiceClient;
    }

    public synchronized RemoteControlButtonOnClickListenerFactory getRemoteControlButtonOnClickListenerFactory() {
        if (remoteControlButtonOnClickListenerFactory == null) {
            // Shares the cached TaskExecutorFactory, RemoteServiceClient and RemoteUserManager
            // with every other getter that uses them, so these getters return one object graph.
            remoteControlButtonOnClickListenerFactory = new RemoteControlButtonOnClickListenerFactory(getTaskExecutorFactory(), getRemoteServiceClient(), getUserManager());
        }
        return remoteControlButtonOnClickListenerFactory;
    }

    public synchronized TaskExecutor<List<SetTopBoxInfo>> getSetTopBoxListTaskExecutor() {
        if (setTopBoxListTaskExecutor == null) {
            // Only the executor is cached; each run of the wrapped task asks the service client
            // for the current set-top box list again.
            setTopBoxListTaskExecutor = getTaskExecutorFactory().create(new SimpleTask<List<SetTopBoxInfo>>() {
                @Override
                public List<SetTopBoxInfo> execute() {
                    return getRemoteServiceClient().getSetTopBoxes();
                }
            });
        }
        return setTopBoxListTaskExecutor;
    }

    /**
     * Knocks for the box that is chosen when the task runs.
     */
    public synchronized TaskExecutor<KnockKnockInfo> getKnockKnockInfoTaskExecutor() {
        if (knockKnockInfoTaskExecutor == null) {
            knockKnockInfoTaskExecutor = getTaskExecutorFactory().create(new SimpleTask<KnockKnockInfo>() {
                @Override
                public KnockKnockInfo execute() {
                    return getRemoteServiceClient().knockKnock(getUserManager().getUserSettings().getSetTopBoxDeviceKey());
                }
            });
        }
        return knockKnockInfoTaskExecutor;
    }

    public synchronized SendStateTaskExecutorFactory getSendStateTaskExecutorFactory() {
        if (sendStateTaskExecutorFactory == null) {
            // Uses the same TaskExecutorFactory and RemoteServiceClient as the click-listener
            // factory.
            sendStateTaskExecutorFactory = new SendStateTaskExecutorFactory(getTaskExecutorFactory(), getRemoteServiceClient());
        }
        return sendStateTaskExecutorFactory;
    }

    public synchronized InternetConnection getInternetConnection() {
        if (internetConnection == null) {
            // getSystemService returns Object, so the cast to ConnectivityManager depends on
            // CONNECTIVITY_SERVICE being the key requested.
            internetConnection = new InternetConnection((ConnectivityManager) getRemoteApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        }
        return internetConnection;
    }

    public synchronized WearableMessageHandler getWearableMessageHandler() {
        if (wearableMessageHandler == null) {
            wearableMessageHandler = new WearableMessageHandler(getRemoteApplication(), getGoogleApiClient());
        }
        return wearableMessageHandler;
    }

    public synchronized AndroidDevice getAndroidDevice() {
        if (androidDevice == null) {
            androidDevice = new AndroidDevice(getRemoteApplication());
        }
        return androidDevice;
    }

    /**
     * Leaves every view to the inflater's own creation.
     */
    public LayoutInflater.Factory getLayoutInflatorFactory() {
        // A new factory object is returned on every call, unlike the cached getters above.
        return new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return null;
            }
        };
    }
}
