/*
 * Checks the watch's OptionsActivity. The light mode button toggles dark mode by writing system
 * brightness and background colours, and a long press on it sends the test code and shows the test
 * dialog. Start and end send their codes, and back closes the screen. Each test builds
 * MainActivity first, because dark mode also recolours MainActivity.boxInsetLayout, a static view
 * the first test checks.
 */
package at.cyvevel.connects;

import android.content.ContentResolver;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    private OptionsActivity start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return Robolectric.buildActivity(OptionsActivity.class).setup().get();
    }

    /**
     * Reads the colour of a background set as a ColorDrawable; any other drawable makes the cast
     * throw.
     */
    private int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void lightModeButtonSwitchesIntoDarkModeAndBack() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // 120 is the brightness that leaving dark mode must bring back.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 120);
        OptionsActivity activity = start();
        Button lightMode = activity.findViewById(R.id.button_light_mode);
        int dark = activity.getResources().getColor(R.color.colorDark);
        int primary = activity.getResources().getColor(R.color.colorPrimary);

        // Dark mode sets system brightness 0 in manual mode and window brightness 0, paints both
        // screens dark and relabels the button to offer bright.
        lightMode.performClick();
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(dark, background(activity.findViewById(R.id.boxInsetLayout)));
        assertEquals(dark, background(MainActivity.boxInsetLayout));
        assertEquals(activity.getString(R.string.button_light_mode_bright_text), lightMode.getText().toString());

        // The second click restores 120 and the primary colour, and the button offers dark again.
        lightMode.performClick();
        assertEquals(120, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(primary, background(activity.findViewById(R.id.boxInsetLayout)));
        assertEquals(activity.getString(R.string.button_light_mode_dark_text), lightMode.getText().toString());
    }

    @Test
    public void longPressOnLightModeSendsTestAndShowsTheDialog() throws Exception {
        OptionsActivity activity = start();
        List<Integer> phone = Watch.phone();

        // The long press sends code 0 and shows the test signal dialog.
        activity.findViewById(R.id.button_light_mode).performLongClick();
        assertEquals(Collections.singletonList(0), phone);
        assertEquals(activity.getString(R.string.alert_dialog_test_signal_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void startAndEndSendTheirCommandsAndBackFinishes() throws Exception {
        OptionsActivity activity = start();
        List<Integer> phone = Watch.phone();

        activity.findViewById(R.id.button_presentation_start).performClick();
        activity.findViewById(R.id.button_presentation_end).performClick();
        // Start sends 3 and end sends 4, in click order.
        assertEquals(Arrays.asList(3, 4), phone);

        activity.findViewById(R.id.button_back).performClick();
        // Back finishes the options screen.
        assertTrue(activity.isFinishing());
    }
}
