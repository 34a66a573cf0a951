package com.dalnenex.remote;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

/**
 * There should be one of these and only one of these per application process.
 *
 */
public class RemoteContainer {

    private static RemoteContainer instance;

    private RemoteWearableMessageHandler remoteWearableMessageHandler;

    private RemoteApplication remoteApplication;
    private GoogleApiClient googleApiClient;

    public RemoteContainer(RemoteApplication remoteApplication) {
        this.remoteApplication = remoteApplication;
    }

    /**
     * Replaces any existing instance on every call. getInstance() returns null until this has run,
     * so it must run before any service or activity asks for the container.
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
     * Builds the client once and starts connecting. connect() returns before the connection is
     * made, so callers may get a client that is not yet connected. These callbacks only log;
     * connection state is tracked by RemoteWearableMessageHandler.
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
                                public void onConnectionSuspended(int i) {
                                    Log.d("X1 Remote", "onConnectionSuspended: " + i);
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

            googleApiClient.connect();
        }
        return googleApiClient;
    }

    public RemoteWearableMessageHandler getRemoteWearableMessageHandler() {
        // The handler gets this same shared client and registers its own callbacks on it, so both
        // sets of callbacks see the same connection.
        if(remoteWearableMessageHandler == null) {
            remoteWearableMessageHandler = new RemoteWearableMessageHandler(getRemoteApplication(), getGoogleApiClient());
        }
        return remoteWearableMessageHandler;
    }
}
