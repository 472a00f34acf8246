package com.google.android.gms.wearable;

/**
 * Stand-in for the Data Layer's Node (see Wearable): a device with its id.
 */
public class Node {

    private final String id;
    private final boolean nearby;

    Node(String id, boolean nearby) {
        this.id = id;
        this.nearby = nearby;
    }

    public String getId() {
        return id;
    }

    public boolean isNearby() {
        return nearby;
    }
}
