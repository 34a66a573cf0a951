/*
 * Each click sends the stored command string, as bytes, on the "rTune" message path through the
 * shared wearable handler, which sends or drops it depending on its connection state.
 */
package com.dalnenex.remote;

import android.view.View;

public class RtuneOnClickListener implements View.OnClickListener {

    private static final String MESSAGE_PATH_RTUNE = "rTune";

    private final RemoteWearableMessageHandler wearableMessageHandler;
    private final String command;

    public RtuneOnClickListener(RemoteWearableMessageHandler wearableMessageHandler, String command) {
        this.wearableMessageHandler = wearableMessageHandler;
        this.command = command;
    }

    @Override
    public void onClick(View view) {
        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
        WearableMessage message = new WearableMessage(MESSAGE_PATH_RTUNE, this.command.getBytes());
        this.wearableMessageHandler.sendMessage(message);
    }
}
