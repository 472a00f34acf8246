package com.google.android.gms.wearable;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Wear Data Layer of Google Play Services, which needs Play Services and a paired
 * device. It works in one process: listeners are kept per application, data items and messages go
 * to the listeners of the application that sends them, and the other device is a peer node that
 * advertises the capabilities named by the system property wearable.peer.capabilities.
 */
public class Wearable {

    private static final Map<Context, Wearable> layers = new WeakHashMap<>();

    final List<DataClient.OnDataChangedListener> dataListeners = new CopyOnWriteArrayList<>();
    final List<MessageClient.OnMessageReceivedListener> messageListeners = new CopyOnWriteArrayList<>();

    private static synchronized Wearable layerOf(Context context) {
        Context application = context.getApplicationContext();
        Wearable layer = layers.get(application);
        if (layer == null) {
            layer = new Wearable();
            layers.put(application, layer);
        }
        return layer;
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient(layerOf(context));
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient(layerOf(context));
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }
}
