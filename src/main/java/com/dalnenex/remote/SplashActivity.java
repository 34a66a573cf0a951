/*
 * Shows the splash layout and asks the peer to initialize each time the screen resumes and again
 * whenever a connection comes up, using the handler taken from RemoteContainer at construction.
 */
package com.dalnenex.remote;

import android.os.Bundle;

public class SplashActivity extends MessageHandlingActivity {

    private static final String TAG = SplashActivity.class.getCanonicalName();

    private RemoteWearableMessageHandler remoteWearableMessageHandler;

    public SplashActivity() {
        this.remoteWearableMessageHandler = RemoteContainer.getInstance().getRemoteWearableMessageHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ask the phone to initialize
        remoteWearableMessageHandler.sendMessage(RemoteWearableMessageHandler.MESSAGE_PATH_INITIALIZE);
    }

    /**
     * Success messages get no visual feedback on this screen.
     */
    @Override
    protected void showSuccess() {
        // Do nothing
    }

    @Override
    protected void handleConnectionChange(boolean isConnected) {
        super.handleConnectionChange(isConnected);
        // The resume request is dropped while the handler is still CONNECTING, so this repeat is
        // what reaches the peer once it connects.
        if(isConnected) {
            // Ask the phone to initialize once the device is connected
            remoteWearableMessageHandler.sendMessage(RemoteWearableMessageHandler.MESSAGE_PATH_INITIALIZE);
        }
    }
}
