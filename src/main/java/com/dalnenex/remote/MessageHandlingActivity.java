/*
 * Base activity for wearable screens that react to broadcasts from the message handler. The
 * receiver built in onCreate by the overridable getMessageReceiver is registered only from
 * onResume until onPause, so broadcasts sent while the activity is paused are not seen. Each
 * broadcast first closes any open dialog, then acts on its message type. Errors launch
 * MessageGridActivity or show a dialog, initialization moves to ScreensGridActivity, success calls
 * the subclass's showSuccess, and connection changes show or clear a no-handheld dialog.
 */
package com.dalnenex.remote;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.widget.TextView;

public abstract class MessageHandlingActivity extends WearableActivity {

    private BroadcastReceiver errorMessageReceiver;
    /**
     * Guards onPause so that an unregister without a matching register is never attempted, since
     * unregisterReceiver throws for an unregistered receiver.
     */
    private boolean isReceiverRegistered;
    /**
     * Holds the one dialog currently shown, so it can be replaced or dismissed later.
     */
    private AlertDialog alertDialog;

    /**
     * Only broadcasts with the handler's message action reach the receiver.
     */
    IntentFilter messageIntentFilter = new IntentFilter(RemoteWearableMessageHandler.ACTION_HANDLE_MESSAGE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called once per onCreate. A subclass that overrides getMessageReceiver supplies the
        // receiver used for the rest of this activity's life.
        errorMessageReceiver = getMessageReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(errorMessageReceiver, messageIntentFilter);
        isReceiverRegistered = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isReceiverRegistered) {
            unregisterReceiver(errorMessageReceiver);
            isReceiverRegistered = false;
        }
    }

    protected BroadcastReceiver getMessageReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismissMessageDialog();
                // If the broadcast carries no type extra, -1 is passed to intToMessageType.
                final RemoteWearableMessageHandler.MessageType messageType = RemoteWearableMessageHandler.MessageType.intToMessageType(intent.getIntExtra(RemoteWearableMessageHandler.EXTRA_KEY_MESSAGE_TYPE, -1));
                int messageId;
                switch (messageType) {
                    case ERROR:
                        messageId = intent.getIntExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_MESSAGE_ID, 0);
                        boolean errorUnrecoverable = intent.getBooleanExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_UNRECOVERABLE, false);
                        int actionId = intent.getIntExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_ACTION_ID, 0);
                        // If the message and action ids are both positive, the message grid opens.
                        // If the message id is positive and the action id is 0, only a dialog is
                        // shown. Any other combination, such as a message id of 0, does nothing
                        // beyond the dismissal above.
                        if(messageId > 0 && actionId > 0) {
                            int iconId = intent.getIntExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_ACTION_ICON_ID, 0);
                            Intent messageIntent = new Intent(getApplicationContext(), MessageGridActivity.class);
                            messageIntent.putExtra(MessageFragment.ARG_KEY_MESSAGE_ID, messageId);
                            messageIntent.putExtra(ActionFragment.ARG_KEY_ACTION_ID, actionId);
                            messageIntent.putExtra(ActionFragment.ARG_KEY_ICON_ID, iconId);
                            // The unrecoverable flag becomes the action page's finishOnClick, so
                            // tapping the action also closes the grid.
                            messageIntent.putExtra(ActionFragment.ARG_KEY_FINISH_ON_CLICK, errorUnrecoverable);
                            startActivity(messageIntent);
                            // For an unrecoverable error this screen closes as well, leaving the
                            // grid in its place.
                            if(errorUnrecoverable) {
                                finish();
                            }
                        } else if (messageId > 0 && actionId == 0) {
                            showMessageDialog(messageId);
                        }
                        break;
                    case INITIALIZED:
                        Intent gridIntent = new Intent(context, ScreensGridActivity.class);
                        // SINGLE_TOP reuses an existing ScreensGridActivity if one is already on
                        // top instead of stacking a second copy.
                        gridIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(gridIntent);
                        finish();
                        break;
                    case SUCCESS:
                        showSuccess();
                        break;
                    case DEVICE_CONNECTION_CHANGE:
                        final boolean isDeviceConnected = intent.getBooleanExtra(RemoteWearableMessageHandler.EXTRA_KEY_IS_DEVICE_CONNECTED, false);
                        handleConnectionChange(isDeviceConnected);
                        break;
                }
            }
        };
    }

    private void dismissMessageDialog() {
        // The reference is cleared only after a shown dialog is dismissed.
        if(alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    private void showMessageDialog(int messageId) {
        // Any open dialog is replaced, so at most one message dialog is shown at a time.
        dismissMessageDialog();
        View messageView = View.inflate(MessageHandlingActivity.this, R.layout.message_dlg, null);
        TextView messageText = (TextView) messageView.findViewById(R.id.message_text);
        messageText.setText(messageId);
        alertDialog = new AlertDialog.Builder(MessageHandlingActivity.this)
                .setView(messageView)
                .show();
    }

    /**
     * Each subclass decides how a successful command is shown.
     */
    protected abstract void showSuccess();


    /**
     * The default shows the no-handheld message when the connection drops and clears it when the
     * connection returns. Subclasses may override this.
     */
    protected void handleConnectionChange(boolean isDeviceConnected) {
        if (isDeviceConnected) {
            dismissMessageDialog();
        } else {
            showMessageDialog(R.string.error_msg_no_handheld);
        }
    }
}
