/*
 * Robolectric tests of RemoteWearableMessageHandler against a WearablePeer reset before each test.
 * One maps message paths from the phone to ACTION_HANDLE_MESSAGE broadcasts and their extras.
 * Another follows the node state from CONNECTING to CONNECTED to DISCONNECTED and checks what
 * sending does in each. The last checks that intToMessageType maps ordinals back to types and
 * gives UNKNOWN outside them.
 */
package com.dalnenex.remote;

import android.app.Application;
import android.content.Intent;

import com.dalnenex.remote.RemoteWearableMessageHandler.MessageType;
import com.dalnenex.remote.RemoteWearableMessageHandler.NodeConnectionState;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearablePeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteWearableMessageHandlerTest {

    private Application application;
    private GoogleApiClient client;
    private RemoteWearableMessageHandler handler;

    @Before
    public void setUp() {
        WearablePeer.reset();
        application = RuntimeEnvironment.getApplication();
        client = new GoogleApiClient.Builder(application).addApi(Wearable.API).build();
        // The client is built but not connected, so the handler starts in CONNECTING.
        handler = new RemoteWearableMessageHandler(application, client);
    }

    private Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        // The most recent broadcast, or null when none was sent, which lets a test assert that
        // nothing was broadcast.
        return broadcasts.isEmpty() ? null : broadcasts.get(broadcasts.size() - 1);
    }

    private Intent broadcastFor(String path) {
        // The event carries only a path and null data; the answer is read back as the last
        // broadcast, which must be ACTION_HANDLE_MESSAGE.
        handler.handleMessage(new MessageEvent(path, null));
        Intent intent = lastBroadcast();
        assertEquals(RemoteWearableMessageHandler.ACTION_HANDLE_MESSAGE, intent.getAction());
        return intent;
    }

    private static MessageType typeOf(Intent intent) {
        // The default -1 makes a missing type extra come out as UNKNOWN.
        return MessageType.intToMessageType(intent.getIntExtra(RemoteWearableMessageHandler.EXTRA_KEY_MESSAGE_TYPE, -1));
    }

    @Test
    public void repliesMapToTheirBroadcasts() {
        Intent initialized = broadcastFor("initialized");
        assertEquals(MessageType.INITIALIZED, typeOf(initialized));
        // INITIALIZED carries its type extra and nothing else.
        assertEquals(1, initialized.getExtras().size());

        assertEquals(MessageType.SUCCESS, typeOf(broadcastFor("success")));

        // notAuthenticated is an ERROR with the sign-in message and action, marked unrecoverable.
        Intent notAuthenticated = broadcastFor("notAuthenticated");
        assertEquals(MessageType.ERROR, typeOf(notAuthenticated));
        assertEquals(R.string.error_msg_not_signed_in, notAuthenticated.getIntExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_MESSAGE_ID, 0));
        assertEquals(R.string.sign_in_on_phone, notAuthenticated.getIntExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_ACTION_ID, 0));
        assertTrue(notAuthenticated.getBooleanExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_UNRECOVERABLE, false));

        // notConnected gives the no-connection message with the Wi-Fi action, recoverable.
        Intent notConnected = broadcastFor("notConnected");
        assertEquals(R.string.error_msg_no_connection, notConnected.getIntExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_MESSAGE_ID, 0));
        assertEquals(R.string.wifi_on_phone, notConnected.getIntExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_ACTION_ID, 0));
        assertFalse(notConnected.getBooleanExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_UNRECOVERABLE, true));

        // genericError has a message but no action id; unknownError gets its own message.
        Intent generic = broadcastFor("genericError");
        assertEquals(R.string.error_msg_generic, generic.getIntExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_MESSAGE_ID, 0));
        assertFalse(generic.hasExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_ACTION_ID));
        Intent unknown = broadcastFor("unknownError");
        assertEquals(R.string.error_msg_unknown, unknown.getIntExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_MESSAGE_ID, 0));

        // Paths match by case: "Success" is not "success", so it becomes an ERROR with no message
        // id.
        Intent other = broadcastFor("Success");
        assertEquals(MessageType.ERROR, typeOf(other));
        assertFalse(other.hasExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_MESSAGE_ID));
    }

    @Test
    public void sendMessageDropsWhileConnectingSendsWhenConnectedAndReportsWhenDisconnected() {
        // Before the client connects, a send is dropped and broadcasts nothing.
        assertEquals(NodeConnectionState.CONNECTING, handler.getNodeConnectionState());
        handler.sendMessage("initialize");
        assertNull(lastBroadcast());

        WearablePeer.connect("phone");
        // With a peer present, connecting and idling the looper moves the state to CONNECTED.
        client.connect();
        shadowOf(getMainLooper()).idle();
        assertEquals(NodeConnectionState.CONNECTED, handler.getNodeConnectionState());
        handler.sendMessage(new WearableMessage("rTune", "KEY_UP".getBytes()));
        // The message reaches the peer under its path with its bytes intact.
        assertEquals("KEY_UP", new String(Screen.awaitMessage("rTune").getData()));

        // A send thread made while connected that runs only after the phone has left fails quietly.
        Thread leftBehind = handler.new MessageBroadcaster(new WearableMessage("rTune", "KEY_DOWN".getBytes()));
        // The thread is built before the disconnect and run directly on this thread after the
        // looper has handled it.
        WearablePeer.disconnect();
        shadowOf(getMainLooper()).idle();
        leftBehind.run();
        // The state stays DISCONNECTED after the failed run.
        assertEquals(NodeConnectionState.DISCONNECTED, handler.getNodeConnectionState());
        // Cleared so that lastBroadcast sees only what the next send produces.
        shadowOf(application).clearBroadcastIntents();
        handler.sendMessage("initialize");
        Intent change = lastBroadcast();
        assertEquals(MessageType.DEVICE_CONNECTION_CHANGE, typeOf(change));
        // While disconnected, a send broadcasts DEVICE_CONNECTION_CHANGE with is-connected false
        // instead of sending.
        assertFalse(change.getBooleanExtra(RemoteWearableMessageHandler.EXTRA_KEY_IS_DEVICE_CONNECTED, true));
        // sendBytes returns null while disconnected, and the peer has received only the KEY_UP
        // message: neither the early initialize nor KEY_DOWN went out.
        assertNull(handler.sendBytes(new byte[] {1, 2}));
        assertEquals(1, WearablePeer.getSentMessages().size());
    }

    @Test
    public void messageTypesOutsideTheOrdinalsAreUnknown() {
        // INITIALIZED is ordinal 0 and DEVICE_CONNECTION_CHANGE 3; -1, 5 and Integer.MAX_VALUE are
        // no ordinal and map to UNKNOWN.
        assertEquals(MessageType.INITIALIZED, MessageType.intToMessageType(0));
        assertEquals(MessageType.DEVICE_CONNECTION_CHANGE, MessageType.intToMessageType(3));
        assertEquals(MessageType.UNKNOWN, MessageType.intToMessageType(-1));
        assertEquals(MessageType.UNKNOWN, MessageType.intToMessageType(5));
        assertEquals(MessageType.UNKNOWN, MessageType.intToMessageType(Integer.MAX_VALUE));
    }
}
