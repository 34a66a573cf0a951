// Stand-in for the paired device at the other end of Play services' data layer (the phone for the watch,
// the watch for the phone), in process. A start, run or test connects and disconnects it; NodeListeners
// hear of it on the main looper, getConnectedNodes lists it while it is connected, and the messages and
// data items sent to it are kept here to be read. reply() delivers a message from it the way Play services
// does: to this app's service declared for the BIND_LISTENER action.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WearablePeer {
    static volatile Node node;
    static final List<NodeApi.NodeListener> listeners = new CopyOnWriteArrayList<>();
    static final List<MessageEvent> sentMessages = new CopyOnWriteArrayList<>();
    static final List<PutDataRequest> dataItems = new CopyOnWriteArrayList<>();

    private WearablePeer() {
    }

    /** Forgets the peer, its listeners and all that was sent to it, as on a fresh device. */
    public static void reset() {
        node = null;
        listeners.clear();
        sentMessages.clear();
        dataItems.clear();
    }

    public static Node connect(String displayName) {
        final Node peer = new Node("node-" + displayName, displayName);
        node = peer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (NodeApi.NodeListener listener : listeners) {
                    listener.onPeerConnected(peer);
                }
            }
        });
        return peer;
    }

    public static void disconnect() {
        final Node peer = node;
        node = null;
        if (peer == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (NodeApi.NodeListener listener : listeners) {
                    listener.onPeerDisconnected(peer);
                }
            }
        });
    }

    public static List<MessageEvent> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    public static List<PutDataRequest> getDataItems() {
        return new ArrayList<>(dataItems);
    }

    /** Sends a message from the peer to the app's listener service, on the main looper. */
    public static void reply(Context context, final String path) {
        Intent intent = new Intent(WearableListenerService.BIND_LISTENER_INTENT_ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            throw new IllegalStateException("no service is declared for " + intent.getAction());
        }
        final WearableListenerService service;
        try {
            service = (WearableListenerService) Class.forName(services.get(0).serviceInfo.name, true,
                    context.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onMessageReceived(new MessageEvent(path, null));
            }
        });
    }
}
