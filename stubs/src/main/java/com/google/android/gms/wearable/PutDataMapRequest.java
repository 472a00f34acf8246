package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for the Data Layer's PutDataMapRequest (see Wearable): a DataMap to put at a path.
 * Delivery is always at once here, so urgency changes nothing.
 */
public class PutDataMapRequest {

    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataMapRequest setUrgent() {
        return this;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(new Uri.Builder().scheme("wear").path(path).build(), dataMap);
    }
}
