package at.cyvevel.connects;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helpers: the phone, the peer that advertises "remote" (set in the pom), records the codes it
 * gets.
 */
class Watch {

    /** Waits until MobileCommunicator has found the phone, then records the codes sent to it. */
    static List<Integer> phone() throws Exception {
        Field nodeId = MobileCommunicator.class.getDeclaredField("remoteNodeId");
        nodeId.setAccessible(true);
        for (int i = 0; i < 500 && nodeId.get(Connects.getMobileCommunicator()) == null; i++) {
            Thread.sleep(10);
        }
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        Wearable.getMessageClient(RuntimeEnvironment.getApplication()).addListener(new MessageClient.OnMessageReceivedListener() {
            @Override
            public void onMessageReceived(MessageEvent messageEvent) {
                if (messageEvent.getPath().equals(Common.MESSAGE_PATH)) codes.add((int) messageEvent.getData()[0]);
            }
        });
        return codes;
    }

    static void touch(View view, int action, long downTime, long time, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    /** A tap at x, at a time of its own so that no two taps make a double tap. */
    static void tap(View view, long time, float x) {
        touch(view, MotionEvent.ACTION_DOWN, time, time, x, 100);
        touch(view, MotionEvent.ACTION_UP, time, time + 50, x, 100);
    }

    static void swipe(View view, long time, float fromY, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, time, time, 100, fromY);
        touch(view, MotionEvent.ACTION_MOVE, time, time + 10, 100, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_UP, time, time + 20, 100, toY);
    }
}
