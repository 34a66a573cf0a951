// Stand-in for Play services' wearable Node (not served by any registry): a device of the data layer.
package com.google.android.gms.wearable;

public final class Node {
    private final String id;
    private final String displayName;

    public Node(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return displayName + " (" + id + ")";
    }
}
