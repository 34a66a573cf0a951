// Stand-in for Play services' MessageApi (not served by any registry): a message to the connected peer
// is kept by WearablePeer; one to a node that is not connected gets a failed Status.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    public static final class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        Node peer = WearablePeer.node;
        if (peer == null || !peer.getId().equals(nodeId)) {
            return new PendingResult<>(new SendMessageResult(new Status(4000, "TARGET_NODE_NOT_CONNECTED")));
        }
        WearablePeer.sentMessages.add(new MessageEvent(path, data));
        return new PendingResult<>(new SendMessageResult(Status.SUCCESS));
    }
}
