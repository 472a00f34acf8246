package com.google.android.gms.wearable;

/**
 * Stand-in for the Data Layer's MessageEvent (see Wearable): a received message's path and bytes.
 */
public class MessageEvent {

    private final String path;
    private final byte[] data;

    MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
