/*
 * Drives the watch's MainActivity under Robolectric. Taps and swipes on the touch surface must
 * send the expected codes to the phone, and a long press must open the options. Settings put by
 * the phone must land in shared preferences, in MobileCommunicator and in the window flags. First
 * start must write its defaults once, and closing must restore the brightness settings.
 * Watch.phone() waits until the phone node is known and then records the codes arriving on
 * MESSAGE_PATH, while putFromPhone writes a data item the way the phone does.
 */
package at.cyvevel.connects;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Puts one "key value" string under DATA_KEY on DATA_PATH, the format the phone's settings
     * use.
     */
    private void putFromPhone(String payload) {
        PutDataMapRequest request = PutDataMapRequest.create(Common.DATA_PATH);
        request.getDataMap().putString(Common.DATA_KEY, payload);
        Wearable.getDataClient(RuntimeEnvironment.getApplication()).putDataItem(request.asPutDataRequest());
    }

    @Test
    public void tapsLeftOfTheLineSendPreviousAndRightOfItNextAndVibrateOnlyWhenSet() throws Exception {
        MainActivity activity = start();
        List<Integer> phone = Watch.phone();
        View touchSurface = activity.findViewById(R.id.image_view);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The boundary lies at 42 percent of displayWidth, in integer arithmetic; taps 5 pixels to
        // either side fall clearly on one side.
        int line = TouchInputController.displayWidth * 42 / 100;

        // Each tap gets its own time so that no two taps form a double tap; left of the line gives
        // code 2, and vibration is off by default.
        Watch.tap(touchSurface, 1000, line - 5);
        assertEquals(Collections.singletonList(2), phone);
        assertFalse(shadowOf(vibrator).isVibrating());

        // Turns vibration on in the preferences the activity reads; the next tap, right of the
        // line, adds code 1 and vibrates for 50 ms.
        Connects.getSharedPreferences().edit().putBoolean("pk_vibration", true).apply();
        Watch.tap(touchSurface, 3000, line + 5);
        assertEquals(Arrays.asList(2, 1), phone);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void verticalSwipesChangeSlidesOnlyWhenSwipeChangeIsOn() throws Exception {
        MainActivity activity = start();
        List<Integer> phone = Watch.phone();
        View touchSurface = activity.findViewById(R.id.image_view);

        // A downward swipe from y 50 to 250 sends nothing while swipe change is off.
        Watch.swipe(touchSurface, 1000, 50, 250);
        assertTrue(phone.isEmpty());

        Connects.getSharedPreferences().edit().putBoolean("pk_swipe_change", true).apply();
        // With swipe change on, the downward swipe gives 1 and the upward one gives 2.
        Watch.swipe(touchSurface, 3000, 50, 250);
        Watch.swipe(touchSurface, 5000, 250, 50);
        assertEquals(Arrays.asList(1, 2), phone);
    }

    @Test
    public void longPressOpensTheOptions() {
        MainActivity activity = start();
        // Only ACTION_DOWN is sent; advancing the looper 2 seconds lets the long-press timeout
        // pass with the finger still down.
        long now = SystemClock.uptimeMillis();
        Watch.touch(activity.findViewById(R.id.image_view), MotionEvent.ACTION_DOWN, now, now, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(OptionsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsFromThePhoneLandInThePreferencesAndUnknownKeysChangeNothing() {
        MainActivity activity = start();

        putFromPhone("pk_vibration true");
        putFromPhone("pk_display_timeout true");
        // The warning status and time are also copied into MobileCommunicator's static fields, the
        // time parsed to the int 5.
        putFromPhone("pk_duration_warning_status true");
        putFromPhone("pk_duration_warning_time 5");
        assertTrue(Connects.getSharedPreferences().getBoolean("pk_vibration", false));
        assertTrue(Connects.getSharedPreferences().getBoolean("pk_display_timeout", false));
        assertEquals("5", Connects.getSharedPreferences().getString("pk_duration_warning_time", ""));
        // pk_display_timeout true sets FLAG_KEEP_SCREEN_ON on the window, and false clears it
        // again.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(MobileCommunicator.durationWarningStatus);
        assertEquals(5, MobileCommunicator.durationWarningTime);

        putFromPhone("pk_display_timeout false");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);

        // A key the watch does not know must leave every stored preference unchanged.
        Map<String, ?> before = Connects.getSharedPreferences().getAll();
        putFromPhone("pk_unknown true");
        assertEquals(before, Connects.getSharedPreferences().getAll());
    }

    @Test
    public void firstStartWritesTheDefaultsAndShowsTheDialogOnce() {
        // No preferences are set, so this is a first start: it shows a dialog and writes the
        // defaults checked below.
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(Connects.getSharedPreferences().getBoolean("pk_first_start", true));
        assertTrue(Connects.getSharedPreferences().getBoolean("pk_display_timeout", false));
        assertEquals("99999", Connects.getSharedPreferences().getString("pk_duration_warning_time", ""));

        // reset clears the recorded dialogs, so a null proves that the second start showed none.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void closingWritesBackTheBrightnessReadAtStartAndStopsTakingSettings() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Brightness 120 in automatic mode is the state the activity reads at start.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 120);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        // These values change after start; destroy must write back 120 and automatic mode and turn
        // dark mode off.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        OptionsActivity.darkMode = true;
        controller.pause().stop().destroy();

        assertEquals(120, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertFalse(OptionsActivity.darkMode);

        // After destroy the activity takes no more settings from the phone, so the flag stays
        // clear.
        putFromPhone("pk_display_timeout true");
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
    }
}
