/*
 * Shows the main watch screen, turns taps, swipes and long presses on its image into gesture
 * callbacks, and keeps settings in sync with messages from the paired device. onCreate records the
 * system brightness and mode so that onDestroy can put them back after the options screen has
 * changed them. It also fills default preferences on the first launch and registers for data
 * events. onDataChanged parses each "key value" message into a stored preference and, for some
 * keys, into the window flag or into static fields read by MobileCommunicator. The static layout
 * and time view are shared with OptionsActivity and MobileCommunicator, so they are only valid
 * after onCreate has run.
 */
package at.cyvevel.connects;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings.SettingNotFoundException;
import android.provider.Settings.System;
import android.support.annotation.NonNull;
import android.support.wear.widget.BoxInsetLayout;
import android.support.wearable.activity.WearableActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

public class MainActivity extends WearableActivity implements DataClient.OnDataChangedListener {

    private SharedPreferences sharedPreferences;
    private GestureDetector gestureDetector;
    /**
     * Brightness and mode found at start. onDestroy restores them, and OptionsActivity reuses the
     * value when leaving dark mode. If reading a setting fails they keep their earlier values,
     * which are 0 on first load.
     */
    public static int initialBrightnessMode, initialBrightnessValue;

    public static BoxInsetLayout boxInsetLayout;
    public static TextView textViewTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setAmbientEnabled();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Must be set before the TouchInputController below is created, because its middle line is
        // computed from this width when the instance is built.
        TouchInputController.displayWidth = metrics.widthPixels;

        try {
            // The value read here is on the 0 to 255 scale that onDestroy and OptionsActivity
            // divide by 255.
            initialBrightnessValue = System.getInt(getContentResolver(), System.SCREEN_BRIGHTNESS);
            initialBrightnessMode = System.getInt(getContentResolver(), System.SCREEN_BRIGHTNESS_MODE);
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }

        boxInsetLayout = findViewById(R.id.boxInsetLayout);
        ImageView imageView = findViewById(R.id.image_view);
        textViewTime = findViewById(R.id.text_view_time);

        gestureDetector = new GestureDetector(this, new TouchInputController());

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                gestureDetector.onTouchEvent(event);

                // Returning true claims every event of the gesture for this view, so the detector
                // also gets the later move and up events it needs for taps, flings and long
                // presses.
                return true;
            }
        });

        sharedPreferences = Connects.getSharedPreferences();
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        // On the first launch, when the key is missing, stores the defaults and shows a one-time
        // notice. Vibration and swipe paging are off, the screen is kept on, and the duration
        // warning is off with a time no real run reaches.
        if (sharedPreferences.getBoolean("pk_first_start", true)) {
            editor.putBoolean("pk_first_start", false);
            editor.putBoolean("pk_vibration", false);
            editor.putBoolean("pk_swipe_change", false);
            editor.putBoolean("pk_display_timeout", true);
            editor.putBoolean("pk_duration_warning_status", false);
            editor.putString("pk_duration_warning_time", "99999");

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder
                    .setMessage(getString(R.string.alert_dialog_first_start_free_message))
                    .setTitle(getString(R.string.alert_dialog_first_start_free_title))
                    .setPositiveButton(getString(R.string.alert_dialog_first_start_button_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Just close dialog
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }

        // Applied outside the if so the defaults are committed; on later launches the editor holds
        // no changes.
        editor.apply();

        // Removed again in onDestroy; until then every data item change reaches onDataChanged.
        Wearable.getDataClient(this).addListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Restores the system setting first, then the window's own override, and the mode last.
        // The window override takes a 0 to 1 fraction, e.g. 128 / 255 ≈ 0.50.
        System.putInt(getContentResolver(), System.SCREEN_BRIGHTNESS, initialBrightnessValue);

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = initialBrightnessValue / 255.0f;
        getWindow().setAttributes(layout);

        System.putInt(getContentResolver(), System.SCREEN_BRIGHTNESS_MODE, initialBrightnessMode);

        // Resets the static flag so the next options screen opens in the light look, matching the
        // restored brightness.
        OptionsActivity.darkMode = false;

        Wearable.getDataClient(this).removeListener(this);
    }

    @Override
    public void onDataChanged(@NonNull DataEventBuffer dataEventBuffer) {

        for (DataEvent dataEvent : dataEventBuffer) {

            // Only changed items under the shared data path are handled; deletions and other paths
            // are skipped.
            if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {

                DataItem item = dataEvent.getDataItem();

                if (item.getUri().getPath().compareTo(Common.DATA_PATH) == 0) {

                    final DataMap map = DataMapItem.fromDataItem(item).getDataMap();

                    String message, value;
                    boolean status;

                    // The string has the form "key value", e.g. "pk_duration_warning_time 15":
                    // token 0 picks the case and token 1 is the setting.
                    message = map.getString(Common.DATA_KEY);
                    // Any non-boolean second token parses to false. The raw token is kept in
                    // value for the time setting.
                    status = Boolean.parseBoolean(message.split(" ")[1]);
                    value = message.split(" ")[1];

                    sharedPreferences = Connects.getSharedPreferences();
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    switch (message.split(" ")[0]) {
                        case "pk_vibration":
                            editor.putBoolean("pk_vibration", status);
                            break;
                        case "pk_swipe_change":
                            editor.putBoolean("pk_swipe_change", status);
                            break;
                        case "pk_display_timeout":
                            editor.putBoolean("pk_display_timeout", status);
                            // Applied to this window right away as well as stored, so the screen
                            // timeout changes without a restart.
                            if (status) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            break;
                        case "pk_duration_warning_status":
                            editor.putBoolean("pk_duration_warning_status", status);
                            // The running timer reads these static fields on its next tick, so a
                            // change takes effect within about a second.
                            MobileCommunicator.durationWarningStatus = status;
                            break;
                        case "pk_duration_warning_time":
                            editor.putString("pk_duration_warning_time", value);
                            // For "15" this stores the string and sets the warning to 15 minutes;
                            // a non-numeric token throws here before apply.
                            MobileCommunicator.durationWarningTime = Integer.parseInt(value);
                            break;
                    }

                    // An unknown key leaves the editor empty, so nothing changes.
                    editor.apply();
                }
            }
        }
    }
}
