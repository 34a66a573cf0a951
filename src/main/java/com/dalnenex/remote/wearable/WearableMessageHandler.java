/*
 * Tracks a connected wearable node through the Wearable NodeApi. Each time the GoogleApiClient
 * connects, it replaces its node listener and asks for the nodes already connected; a node found
 * either way becomes the current node and triggers a broadcast. A peer leaving or the connection
 * being suspended clears the node, which isConnectedToWearable reads.
 */
package com.dalnenex.remote.wearable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

/**
 * The phone's side of the wearable data layer: knows whether a wearable is connected and broadcasts
 * ACTION_WEARABLE_DETECTED when one connects.
 */
public class WearableMessageHandler {

    public static final String ACTION_WEARABLE_DETECTED = "com.dalnenex.remote.wearable_detected";

    private final Context context;
    /**
     * volatile because the callbacks write it while isConnectedToWearable may be called on another
     * thread.
     */
    private volatile Node wearableNode;
    /**
     * Kept so the next onConnected can remove it before adding a new one.
     */
    private NodeApi.NodeListener nodeListener;

    public WearableMessageHandler(Context context, final GoogleApiClient googleApiClient) {
        this.context = context;
        googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                // Removing the old listener first keeps a reconnect from leaving two listeners
                // that would each report every peer.
                if (nodeListener != null) {
                    Wearable.NodeApi.removeListener(googleApiClient, nodeListener);
                }
                Wearable.NodeApi.addListener(googleApiClient, nodeListener = new NodeApi.NodeListener() {
                    @Override
                    public void onPeerConnected(Node node) {
                        wearableDetected(node);
                    }

                    @Override
                    public void onPeerDisconnected(Node node) {
                        wearableNode = null;
                    }
                });
                // Finds nodes that were connected before the listener was added; each one
                // broadcasts, so two nodes give two broadcasts and the last becomes wearableNode.
                Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult result) {
                        for (Node node : result.getNodes()) {
                            wearableDetected(node);
                        }
                    }
                });
            }

            @Override
            public void onConnectionSuspended(int cause) {
                // The node comes back only through the next onConnected.
                wearableNode = null;
            }
        });
    }

    private void wearableDetected(Node node) {
        wearableNode = node;
        // Sent for every node found, including one already known, so receivers may get repeats.
        context.sendBroadcast(new Intent(ACTION_WEARABLE_DETECTED));
    }

    public boolean isConnectedToWearable() {
        return wearableNode != null;
    }
}
