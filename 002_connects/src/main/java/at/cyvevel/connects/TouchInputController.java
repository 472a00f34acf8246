/*
 * Turns gestures on the main image into commands. A tap left of a line at 42 percent of the screen
 * width goes back and any other tap goes forward. Vertical swipes do the same when swipe paging is
 * enabled, and a long press opens the options screen.
 */
package at.cyvevel.connects;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TouchInputController extends GestureDetector.SimpleOnGestureListener {

    public static int displayWidth;
    /**
     * Computed once per instance from the static width, e.g. 400 pixels gives 168; if the width is
     * still 0, the line is 0 and taps count as next.
     */
    private float middleLineCoordinate = (float) ((displayWidth / 100.0) * 42.0);
    private MobileCommunicator mobileCommunicator = Connects.getMobileCommunicator();

    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        if(event.getX() < middleLineCoordinate) mobileCommunicator.sendAsMessage(Common.PREVIOUS);
        else mobileCommunicator.sendAsMessage(Common.NEXT);

        return super.onSingleTapUp(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (Connects.getSharedPreferences().getBoolean("pk_swipe_change", true)) {
            // Only mostly vertical flings count: upward (end above start) sends previous and
            // downward sends next. With no stored setting, swipes are on.
            if (e1.getY() > e2.getY() && Math.abs(velocityY) > Math.abs(velocityX)) {
                mobileCommunicator.sendAsMessage(Common.PREVIOUS);
            } else if (e1.getY() < e2.getY() && Math.abs(velocityY) > Math.abs(velocityX)) {
                mobileCommunicator.sendAsMessage(Common.NEXT);
            }
        }

        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Reports every down event as handled.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        Intent optionsIntent = new Intent(Connects.getAppContext(), OptionsActivity.class);
        // The application context is not an activity, so starting one from it needs the new task
        // flag.
        optionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Connects.getAppContext().startActivity(optionsIntent);

        super.onLongPress(event);
    }
}
