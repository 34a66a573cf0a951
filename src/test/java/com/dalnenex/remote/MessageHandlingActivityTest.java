/*
 * Drives a started SplashActivity by broadcasting ERROR messages built like
 * RemoteWearableMessageHandler's, then idling the main looper so the receiver runs. An error with
 * an action id starts MessageGridActivity; ARG_KEY_FINISH_ON_CLICK follows the unrecoverable flag,
 * and only an unrecoverable error finishes the splash screen. An error with only a message id
 * shows its text in a dialog; one with message id 0 starts nothing and leaves no dialog.
 */
package com.dalnenex.remote;

import android.content.Intent;

import com.google.android.gms.wearable.WearablePeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The error branches of the message receiver: the action grid, the dialog, or nothing. */
@RunWith(RobolectricTestRunner.class)
public class MessageHandlingActivityTest {

    private SplashActivity activity;

    @Before
    public void setUp() {
        WearablePeer.reset();
        // The peer is connected before the activity is built, so it starts with one present.
        WearablePeer.connect("phone");
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the work posted during setup before any message is sent.
        shadowOf(getMainLooper()).idle();
    }

    private void receive(int messageId, int actionId, boolean unrecoverable) {
        Intent intent = new Intent(RemoteWearableMessageHandler.ACTION_HANDLE_MESSAGE);
        // The type travels as the enum's ordinal int, not as the enum.
        intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_MESSAGE_TYPE, RemoteWearableMessageHandler.MessageType.ERROR.ordinal());
        intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_MESSAGE_ID, messageId);
        intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_ACTION_ID, actionId);
        intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_UNRECOVERABLE, unrecoverable);
        activity.sendBroadcast(intent);
        // Idling delivers the broadcast to the receiver before the asserts look at its effects.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aMessageWithAnActionOpensTheGridAndAnUnrecoverableOneClosesTheScreen() {
        // Recoverable error with an action: the grid opens and the splash screen stays.
        receive(R.string.error_msg_no_connection, R.string.wifi_on_phone, false);
        Intent grid = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageGridActivity.class.getName(), grid.getComponent().getClassName());
        // Default true, so false here means the extra was really set to false.
        assertFalse(grid.getBooleanExtra(ActionFragment.ARG_KEY_FINISH_ON_CLICK, true));
        assertFalse(activity.isFinishing());

        // Unrecoverable: the grid is told to finish on click and the splash screen finishes
        // itself.
        receive(R.string.error_msg_not_signed_in, R.string.sign_in_on_phone, true);
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra(ActionFragment.ARG_KEY_FINISH_ON_CLICK, false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMessageWithoutAnActionShowsTheDialogAndTheNextMessageClosesIt() {
        // Action id 0 counts as no action, so the message shows as dialog text and no activity
        // starts.
        receive(R.string.error_msg_generic, 0, false);
        assertEquals("Something went wrong. Please try again.", WatchJobsTest.dialogText());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Message id 0 starts nothing even with an action id, and the dialog from before is gone.
        receive(0, R.string.wifi_on_phone, false);
        assertNull(WatchJobsTest.dialogText());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
