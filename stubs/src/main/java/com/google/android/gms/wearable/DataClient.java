package com.google.android.gms.wearable;

import java.util.Collections;

/**
 * Stand-in for the Data Layer's DataClient (see Wearable): a put data item is delivered at once as
 * a changed item to every data listener of the application.
 */
public class DataClient {

    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer dataEventBuffer);
    }

    private final Wearable layer;

    DataClient(Wearable layer) {
        this.layer = layer;
    }

    public void addListener(OnDataChangedListener listener) {
        layer.dataListeners.add(listener);
    }

    public void removeListener(OnDataChangedListener listener) {
        layer.dataListeners.remove(listener);
    }

    public void putDataItem(PutDataRequest request) {
        DataItem item = new DataItem(request.uri, request.dataMap);
        for (OnDataChangedListener listener : layer.dataListeners) {
            listener.onDataChanged(new DataEventBuffer(Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item))));
        }
    }
}
