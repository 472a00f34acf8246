package com.google.android.gms.wearable;

/**
 * Stand-in for the Data Layer's MessageClient (see Wearable): a sent message is delivered at once
 * to every message listener of the application.
 */
public class MessageClient {

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    private final Wearable layer;

    MessageClient(Wearable layer) {
        this.layer = layer;
    }

    public void addListener(OnMessageReceivedListener listener) {
        layer.messageListeners.add(listener);
    }

    public void removeListener(OnMessageReceivedListener listener) {
        layer.messageListeners.remove(listener);
    }

    public void sendMessage(String nodeId, String path, byte[] data) {
        for (OnMessageReceivedListener listener : layer.messageListeners) {
            listener.onMessageReceived(new MessageEvent(path, data));
        }
    }
}
