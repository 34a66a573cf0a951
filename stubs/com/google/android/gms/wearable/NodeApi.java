// Stand-in for Play services' NodeApi in the form the code calls (NodeListener is gone from every served
// version): lists the in-process peer while it is connected and tells listeners when it comes and goes.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {

    public interface NodeListener {
        void onPeerConnected(Node peer);

        void onPeerDisconnected(Node peer);
    }

    public static final class GetConnectedNodesResult implements Result {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    NodeApi() {
    }

    public PendingResult<Status> addListener(GoogleApiClient client, NodeListener listener) {
        WearablePeer.listeners.add(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, NodeListener listener) {
        WearablePeer.listeners.remove(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = new ArrayList<>();
        if (WearablePeer.node != null) {
            nodes.add(WearablePeer.node);
        }
        return new PendingResult<>(new GetConnectedNodesResult(nodes));
    }
}
