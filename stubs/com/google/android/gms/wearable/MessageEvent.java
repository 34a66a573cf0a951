// Stand-in for Play services' MessageEvent (not served by any registry): a message that reached this
// device, or one that this device sent to the peer.
package com.google.android.gms.wearable;

public final class MessageEvent {
    private final String path;
    private final byte[] data;

    public MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return path + (data == null ? "" : " " + new String(data));
    }
}
