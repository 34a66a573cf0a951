/*
 * Tracks whether a peer Wearable node is reachable and turns incoming message paths into
 * broadcasts with action ACTION_HANDLE_MESSAGE, whose extras carry a MessageType ordinal and, for
 * errors, string and drawable resource ids. Once the shared GoogleApiClient connects, a node
 * listener and a getConnectedNodes query set wearableNode and nodeConnectionState and broadcast
 * each connection change. sendMessage reads that state: when connected it sends on a background
 * MessageBroadcaster thread, when disconnected it broadcasts a disconnection, and while connecting
 * it does nothing. sendBytes instead puts an audio asset in the data layer.
 */
package com.dalnenex.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

/**
 * This class handles sending messages to and receiving messages from a paired Android phone.
 */
public class RemoteWearableMessageHandler {

    /**
     * Every broadcast from this class uses this action; receivers tell kinds apart by the
     * EXTRA_KEY_MESSAGE_TYPE ordinal.
     */
    public static final String ACTION_HANDLE_MESSAGE = "com.dalnenex.remote.handleMessage";

    public static final String EXTRA_KEY_MESSAGE_TYPE = "messageType";
    public static final String EXTRA_KEY_ERROR_MESSAGE_ID = "errorMessageId";
    public static final String EXTRA_KEY_ERROR_ACTION_ID = "errorMessageActionId";
    public static final String EXTRA_KEY_ERROR_ACTION_ICON_ID = "errorMessageActionIconId";
    public static final String EXTRA_KEY_IS_DEVICE_CONNECTED = "isDeviceConnected";
    public static final String EXTRA_KEY_ERROR_UNRECOVERABLE = "errorUnrecoverable";

    /**
     * Outgoing path; handleMessage treats an incoming "initialized" path as INITIALIZED.
     */
    public static final String MESSAGE_PATH_INITIALIZE = "initialize";
    private static final String RESPONSE_INITIALIZED = "initialized";

    public static final String MESSAGE_PATH_OPEN_APP_ON_PHONE = "openAppOnPhone";
    public static final String MESSAGE_PATH_OPEN_WIFI_ON_PHONE = "openWifiOnPhone";
    public static final String MESSAGE_PATH_SEND_BEGIN_RECORDING_STATE = "sendBeginRecordingState";

    private static final String TAG = "RemoteWearableMsgHandlr";

    /**
     * Incoming paths are matched exactly in handleMessage, so case and spelling must agree with
     * what the peer sends.
     */
    private static final String RESPONSE_SUCCESS = "success";
    private static final String RESPONSE_ERROR = "genericError";
    private static final String RESPONSE_UNKNOWN_ERROR = "unknownError";
    private static final String RESPONSE_NOT_AUTHENTICATED = "notAuthenticated";
    private static final String RESPONSE_NOT_CONNECTED = "notConnected";

    public enum NodeConnectionState {CONNECTING, CONNECTED, DISCONNECTED}

    /**
     * Sent as ordinal ints in intents, so reordering these constants changes what the values
     * already decoded by receivers mean.
     */
    public enum MessageType {

        INITIALIZED,
        SUCCESS,
        ERROR,
        DEVICE_CONNECTION_CHANGE,
        UNKNOWN;

        /**
         * Linear search by ordinal; any value outside 0..4 yields UNKNOWN. Example: 2 gives ERROR,
         * 4 gives UNKNOWN itself, and -1 or 9 also give UNKNOWN.
         */
        public static MessageType intToMessageType(int inValue) {
            MessageType matchedValue = UNKNOWN;
            for (MessageType type : values()) {
                if (type.ordinal() == inValue) {
                    matchedValue = type;
                    break;
                }
            }
            return matchedValue;
        }
    }

    private final GoogleApiClient googleApiClient;
    /**
     * Read by sendMessage and getNodeConnectionState; written from Google API callbacks, the node
     * listener and the connected-nodes result.
     */
    private NodeConnectionState nodeConnectionState = NodeConnectionState.DISCONNECTED;
    private Node wearableNode;
    /**
     * Kept so a later onConnected can remove the previous listener before adding a new one.
     */
    private NodeApi.NodeListener nodeListener;

    private final Context context;

    public RemoteWearableMessageHandler(Context context, GoogleApiClient googleApiClient) {
        this.context = context;
        this.googleApiClient = googleApiClient;
        // Starts as CONNECTING, so sendMessage drops messages silently until a node result or peer
        // event settles the state.
        this.nodeConnectionState = NodeConnectionState.CONNECTING;

        googleApiClient.registerConnectionCallbacks(
                new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle bundle) {
                        // The listener is added only after the client connects, and a reconnect
                        // replaces the earlier one. Each peer event stores the node and state before
                        // broadcasting, so receivers that call getNodeConnectionState see the new value.
                        if (nodeListener != null) {
                            Wearable.NodeApi.removeListener(googleApiClient, nodeListener);
                        }
                        Wearable.NodeApi.addListener(googleApiClient, nodeListener = new NodeApi.NodeListener() {
                            @Override
                            public void onPeerConnected(Node node) {
                                wearableNode = node;
                                nodeConnectionState = NodeConnectionState.CONNECTED;
                                handleDeviceConnectionChanged(true);
                            }

                            @Override
                            public void onPeerDisconnected(Node node) {
                                wearableNode = null;
                                nodeConnectionState = NodeConnectionState.DISCONNECTED;
                                handleDeviceConnectionChanged(false);
                            }
                        });
                        // Queries the nodes already connected, in addition to listening for later
                        // peer events.
                        getWearableNode();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        // Clears the node without broadcasting, so receivers learn of the loss
                        // only when a send is attempted or a peer event arrives.
                        wearableNode = null;
                        nodeConnectionState = NodeConnectionState.DISCONNECTED;
                    }
                }
        );
    }

    /**
     * Despite the name it returns nothing: it marks the state CONNECTING and fills wearableNode
     * asynchronously when the query result arrives.
     */
    public void getWearableNode() {
        nodeConnectionState = NodeConnectionState.CONNECTING;
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {

            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                List<Node> nodes = getConnectedNodesResult.getNodes();
                // No nodes broadcasts a disconnection and leaves the state DISCONNECTED.
                if (nodes.size() == 0) {
                    handleDeviceConnectionChanged(false);
                    nodeConnectionState = NodeConnectionState.DISCONNECTED;
                } else {
                    // With several nodes each one broadcasts a connected change and the last in
                    // the list stays as wearableNode; with two nodes, receivers get two connected
                    // broadcasts.
                    for (Node node : nodes) {
                        wearableNode = node;
                        nodeConnectionState = NodeConnectionState.CONNECTED;
                        handleDeviceConnectionChanged(true);
                    }
                }
            }
        });
    }

    /**
     * Maps the event path to a broadcast: "initialized" gives INITIALIZED, "success" gives
     * SUCCESS, and every other path gives ERROR. Only the path is read; the event's data bytes are
     * ignored.
     */
    public void handleMessage(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals(RESPONSE_INITIALIZED)) {
            Log.d("X1 Remote", "You're Initialized.  Yay.");
            Intent intent = new Intent(RemoteWearableMessageHandler.ACTION_HANDLE_MESSAGE);
            intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_MESSAGE_TYPE, MessageType.INITIALIZED.ordinal());
            this.context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(RemoteWearableMessageHandler.ACTION_HANDLE_MESSAGE);

            if (messageEvent.getPath().equals(RESPONSE_SUCCESS)) {
                intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_MESSAGE_TYPE, MessageType.SUCCESS.ordinal());
            } else {
                intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_MESSAGE_TYPE, MessageType.ERROR.ordinal());

                // Only the two errors below supply an action and icon, the other two only a
                // message id; an unrecognized path gets the ERROR type with no error extras at
                // all.
                if (messageEvent.getPath().equals(RESPONSE_NOT_AUTHENTICATED)) {
                    intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_MESSAGE_ID, R.string.error_msg_not_signed_in);
                    intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_ACTION_ID, R.string.sign_in_on_phone);
                    intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_ACTION_ICON_ID, R.drawable.icn_open_on_phone);
                    // Not signed in is flagged unrecoverable; every other error here is marked
                    // recoverable.
                    intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_UNRECOVERABLE, true);
                } else if (messageEvent.getPath().equals(RESPONSE_NOT_CONNECTED)) {
                    intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_MESSAGE_ID, R.string.error_msg_no_connection);
                    intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_ACTION_ID, R.string.wifi_on_phone);
                    intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_ACTION_ICON_ID, R.drawable.icn_open_on_phone);
                    intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_UNRECOVERABLE, false);
                } else if (messageEvent.getPath().equals(RESPONSE_UNKNOWN_ERROR)) {
                    intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_MESSAGE_ID, R.string.error_msg_unknown);
                    intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_UNRECOVERABLE, false);
                } else if (messageEvent.getPath().equals(RESPONSE_ERROR)) {
                    intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_MESSAGE_ID, R.string.error_msg_generic);
                    intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_UNRECOVERABLE, false);
                }
            }

            context.sendBroadcast(intent);
        }
    }

    /**
     * Returns null when no node is known, after broadcasting a disconnection, so callers must
     * check for null before waiting on the result. Otherwise the bytes go into an Asset under key
     * "audioBytes" on data item "/audio", which is not addressed to a particular node.
     */
    public PendingResult<DataApi.DataItemResult> sendBytes(byte[] bytes) {
        PendingResult<DataApi.DataItemResult> pendingResult;
        if (wearableNode == null) {
            handleDeviceConnectionChanged(false);
            pendingResult = null;
        } else {
            Asset asset = Asset.createFromBytes(bytes);
            PutDataMapRequest dataMap = PutDataMapRequest.create("/audio");
            dataMap.getDataMap().putAsset("audioBytes", asset);
            PutDataRequest request = dataMap.asPutDataRequest();
            pendingResult = Wearable.DataApi.putDataItem(googleApiClient, request);
        }
        return pendingResult;
    }

    public void sendMessage(String path) {
        // A path-only message: the data payload is null.
        WearableMessage message = new WearableMessage(path, null);
        sendMessage(message);
    }

    public void sendMessage(WearableMessage message) {
        //If we're  in connected state, we'll just try to send the message and see what happens
        if (nodeConnectionState == NodeConnectionState.CONNECTED) {
            Thread sendMessageThread = new MessageBroadcaster(message);
            sendMessageThread.start();
        } else if (nodeConnectionState != NodeConnectionState.CONNECTING) {
            handleDeviceConnectionChanged(false);
        }
    }

    /**
     * Connected or not, the intent carries the no-handheld message id and a recoverable flag, so
     * receivers tell the two cases apart only by EXTRA_KEY_IS_DEVICE_CONNECTED.
     */
    private void handleDeviceConnectionChanged(boolean isConnected) {
        Intent intent = new Intent(ACTION_HANDLE_MESSAGE);
        intent.putExtra(EXTRA_KEY_MESSAGE_TYPE, MessageType.DEVICE_CONNECTION_CHANGE.ordinal());
        intent.putExtra(EXTRA_KEY_IS_DEVICE_CONNECTED, isConnected);
        intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_MESSAGE_ID, R.string.error_msg_no_handheld);
        intent.putExtra(RemoteWearableMessageHandler.EXTRA_KEY_ERROR_UNRECOVERABLE, false);
        this.context.sendBroadcast(intent);
    }

    public NodeConnectionState getNodeConnectionState() {
        return nodeConnectionState;
    }

    /**
     * Runs on its own thread because await() blocks until the send finishes. wearableNode is read
     * when the thread is created, so a peer that leaves before it runs gets a failed send.
     */
    class MessageBroadcaster extends Thread {
        WearableMessage message;
        final Node node = wearableNode;

        public MessageBroadcaster(WearableMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            PendingResult<MessageApi.SendMessageResult> pendingResult = Wearable.MessageApi.sendMessage(googleApiClient,
                    node.getId(),
                    message.path,
                    message.data);
            // await() blocks this worker thread until the send completes; a failed status is only
            // logged, not broadcast, so callers get no notice of it.
            Status status = pendingResult.await().getStatus();

            if (status.isSuccess() == false)
                Log.e(TAG, "ERROR: failed to send Message: " + status);
            else
                Log.d(TAG, "SUCCESS: send Message: " + status);
        }
    }
}
