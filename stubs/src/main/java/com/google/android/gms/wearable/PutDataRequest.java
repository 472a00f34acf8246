package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for the Data Layer's PutDataRequest (see Wearable): a uri and the data to put there.
 */
public class PutDataRequest {

    final Uri uri;
    final DataMap dataMap;

    PutDataRequest(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }
}
