/*
 * Receives Wearable messages through the platform listener service and hands each one to the
 * shared RemoteWearableMessageHandler, taken from RemoteContainer at construction, which needs
 * RemoteContainer.initialize to have run.
 */
package com.dalnenex.remote;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class RemoteWearableListenerService extends WearableListenerService {

    private final RemoteWearableMessageHandler remoteWearableMessageHandler;

    public RemoteWearableListenerService() {
        this.remoteWearableMessageHandler = RemoteContainer.getInstance().getRemoteWearableMessageHandler();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        remoteWearableMessageHandler.handleMessage(messageEvent);
    }
}
