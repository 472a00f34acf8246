/*
 * Checks the presentation timer that the watch's start button runs. The time in MainActivity's
 * static textViewTime counts up in real seconds, the duration warning vibrates once when due, and
 * the end button stops the count. start() builds MainActivity and then OptionsActivity, waits for
 * the phone with Watch.phone(), sets the warning fields directly and presses start.
 */
package at.cyvevel.connects;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobileCommunicatorTest {

    private OptionsActivity options;
    private Vibrator vibrator;

    private void start(boolean warning) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        vibrator = (Vibrator) options.getSystemService(Context.VIBRATOR_SERVICE);
        Watch.phone();
        // With a warning time of 0, the warning is due at once and fires by the time 00:01 is
        // shown.
        MobileCommunicator.durationWarningStatus = warning;
        MobileCommunicator.durationWarningTime = 0;
        options.findViewById(R.id.button_presentation_start).performClick();
    }

    /** Waits, in real time, for the timer to show the given time on the UI thread. */
    private void awaitTime(String time) throws Exception {
        // Polls up to 60 times at 50 ms, about 3 seconds, idling the main looper so the timer's
        // posted updates to the view run.
        for (int i = 0; i < 60 && !MainActivity.textViewTime.getText().toString().equals(time); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(time, MainActivity.textViewTime.getText().toString());
    }

    @Test
    public void startCountsTheTimeAndWarnsOnceAndEndStopsIt() throws Exception {
        start(true);
        assertEquals("00:00", MainActivity.textViewTime.getText().toString());

        awaitTime("00:01");
        assertTrue(shadowOf(vibrator).isVibrating());
        // The warning vibration lasts longer than the 50 ms tap vibration.
        assertTrue(shadowOf(vibrator).getMilliseconds() > 50);
        // Two seconds of looper time end the vibration; it must not start again at 00:02, so the
        // warning comes once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shadowOf(vibrator).isVibrating());

        awaitTime("00:02");
        assertFalse(shadowOf(vibrator).isVibrating());

        options.findViewById(R.id.button_presentation_end).performClick();
        // 1.5 s of real time after end would move the clock past 00:02 if the timer still ran.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:02", MainActivity.textViewTime.getText().toString());
    }

    @Test
    public void noWarningWhenItIsOff() throws Exception {
        start(false);
        awaitTime("00:01");
        assertFalse(shadowOf(vibrator).isVibrating());
        options.findViewById(R.id.button_presentation_end).performClick();
    }
}
