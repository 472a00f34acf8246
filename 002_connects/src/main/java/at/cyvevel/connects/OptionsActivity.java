/*
 * Provides the options screen. A light mode button toggles dark mode and sends a test command on
 * long press, start and end buttons control a timed run, and a back button closes the screen. Dark
 * mode is kept in a static flag so a reopened screen starts in the matching look, and
 * MainActivity.onDestroy clears it. Toggling writes the brightness both to the system setting and
 * to this window, and configureLightMode recolours this screen and MainActivity's layout together.
 * Commands go through the shared MobileCommunicator, so they are dropped while it has no remote
 * node.
 */
package at.cyvevel.connects;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings.System;
import android.support.wear.widget.BoxInsetLayout;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class OptionsActivity extends WearableActivity {

    private ContentResolver contentResolver;
    private Window mWindow;
    private MobileCommunicator mobileCommunicator;
    private int newBrightness;
    /**
     * Shared across instances; true means brightness 0 and the dark colour.
     */
    public static boolean darkMode = false;

    private BoxInsetLayout boxInsetLayout;
    private Button buttonBack;
    private Button buttonLightMode, buttonStart, buttonEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setAmbientEnabled();

        boxInsetLayout = findViewById(R.id.boxInsetLayout);
        buttonLightMode = findViewById(R.id.button_light_mode);
        buttonBack = findViewById(R.id.button_back);
        buttonStart = findViewById(R.id.button_presentation_start);
        buttonEnd = findViewById(R.id.button_presentation_end);

        // Applies the look for the current flag before any listener exists, so a screen reopened
        // in dark mode starts with the dark colour.
        if(darkMode) configureLightMode(getResources().getString(R.string.button_light_mode_bright_text), getResources().getColor(R.color.colorDark));
            else configureLightMode(getResources().getString(R.string.button_light_mode_dark_text), getResources().getColor(R.color.colorPrimary));

        mobileCommunicator = Connects.getMobileCommunicator();
        contentResolver = getContentResolver();
        mWindow = getWindow();

        buttonLightMode.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Manual mode makes the system use the brightness value written below rather than
                // adjusting it automatically.
                System.putInt(contentResolver, System.SCREEN_BRIGHTNESS_MODE, System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                darkMode = !darkMode;

                if(darkMode) {
                    newBrightness = 0;
                    configureLightMode(getResources().getString(R.string.button_light_mode_bright_text), getResources().getColor(R.color.colorDark));
                }
                else {
                    // Leaving dark mode goes back to the brightness saved when MainActivity
                    // started, not to a fixed level.
                    newBrightness = MainActivity.initialBrightnessValue;
                    configureLightMode(getResources().getString(R.string.button_light_mode_dark_text), getResources().getColor(R.color.colorPrimary));
                }

                System.putInt(contentResolver, System.SCREEN_BRIGHTNESS, newBrightness);

                WindowManager.LayoutParams layout = mWindow.getAttributes();
                // The window override takes a fraction: 0 gives 0.0, and a saved 200 gives about
                // 0.78.
                layout.screenBrightness = newBrightness / 255.0f;
                mWindow.setAttributes(layout);

            }
        });

        buttonLightMode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Sends the test command and then shows a dialog. Returning true keeps the long
                // press from also firing the click that toggles dark mode.
                mobileCommunicator.sendAsMessage(Common.TEST);

                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OptionsActivity.this);

                alertDialogBuilder
                        .setMessage(getString(R.string.alert_dialog_test_signal_message))
                        .setTitle(getString(R.string.alert_dialog_test_signal_title))
                        .setPositiveButton(getString(R.string.alert_dialog_test_signal_button_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Just close dialog
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();

                return true;
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The same animation is passed for the entering and the leaving screen.
                overridePendingTransition(R.anim.animation_exit, R.anim.animation_exit);
            }
        });

        buttonStart.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mobileCommunicator.sendAsMessage(Common.START);
            }
        });

        buttonEnd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mobileCommunicator.sendAsMessage(Common.END);
            }
        });
    }

    /**
     * The given colour goes to both layouts and to the text of all four buttons.
     * MainActivity.boxInsetLayout must already be set, which holds once MainActivity has been
     * created.
     */
    private void configureLightMode(String text, int color) {

        buttonLightMode.setText(text);
        MainActivity.boxInsetLayout.setBackgroundColor(color);
        boxInsetLayout.setBackgroundColor(color);
        buttonLightMode.setTextColor(color);
        buttonBack.setTextColor(color);
        buttonStart.setTextColor(color);
        buttonEnd.setTextColor(color);

    }
}
