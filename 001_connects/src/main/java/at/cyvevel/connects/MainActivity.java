/*
 * Runs the phone-side remote control for a presentation shown on a PC. Each button, each volume
 * key (when that option is on) and each command message from a paired watch ends in
 * sendCommandToPC. That method opens a fresh TCP connection to the address and port held in fields
 * and writes one command string. onCreate loads those fields from the default shared preferences,
 * and onSharedPreferenceChanged then keeps them current. The same listener forwards watch settings
 * to the Wearable data layer through syncWatchPreference; both listeners are registered at the end
 * of onCreate and removed in onDestroy.
 */
package at.cyvevel.connects;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, MessageClient.OnMessageReceivedListener {
    /**
     * Shows the configured address; touching it offers a shortcut to the settings screen.
     */
    private TextView textViewIPAddress;
    /**
     * Row of image slide buttons, kept as a field so onRestoreInstanceState can hide or show it
     * depending on multi-window mode.
     */
    private LinearLayout layoutImageButtons;

    /**
     * Target host and port for sendCommandToPC, read again on every send, so a changed setting
     * applies to the next command without restarting the activity.
     */
    private String ipAddress;
    private int portNumber;
    /**
     * Decides in onKeyDown whether the volume keys act as slide controls.
     */
    private boolean volumeButtonsChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        textViewIPAddress = findViewById(R.id.text_view_ip_address);
        textViewIPAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The snackbar is raised from touch events on the label; returning false leaves
                // the touch unconsumed.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_main), R.string.snackbar_ip_address_text, Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.snackbar_ip_address_button_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
                    }
                });
                snackbar.show();
                return false;
            }
        });

        // Start and end have text buttons only, while previous and next each exist twice, as image
        // buttons and as text buttons sending the same commands, so either row works when the
        // other is hidden.
        Button buttonStart = findViewById(R.id.button_presentation_start);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommandToPC(Common.START);
            }
        });

        Button buttonEnd = findViewById(R.id.button_presentation_end);
        buttonEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommandToPC(Common.END);
            }
        });

        ImageButton imageButtonPrevious = findViewById(R.id.image_button_slide_previous);
        imageButtonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommandToPC(Common.PREVIOUS);
            }
        });

        ImageButton imageButtonNext = findViewById(R.id.image_button_slide_next);
        imageButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommandToPC(Common.NEXT);
            }
        });

        Button buttonPrevious = findViewById(R.id.button_slide_previous);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommandToPC(Common.PREVIOUS);
            }
        });

        Button buttonNext = findViewById(R.id.button_slide_next);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommandToPC(Common.NEXT);
            }
        });

        layoutImageButtons = findViewById(R.id.layout_image_buttons_slides);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // FIRST_START defaults to true, so only a fresh install takes this branch; it writes the
        // defaults and clears the flag in one editor batch that the apply call below commits.
        if (sharedPreferences.getBoolean(MobilePreferenceKeys.FIRST_START, true)) {
            editor.putBoolean(MobilePreferenceKeys.FIRST_START, false);

            // Placeholder shown in the label until an address is set; a send to it fails to
            // resolve a host and is only logged.
            ipAddress = "Not configured";
            editor.putString(MobilePreferenceKeys.IP_ADDRESS, ipAddress);

            portNumber = 1755;
            // Stored as a string, matching the later Integer.parseInt reads of this key.
            editor.putString(MobilePreferenceKeys.PORT_NUMBER, "" + portNumber);

            volumeButtonsChange = false;
            editor.putBoolean(MobilePreferenceKeys.VOLUME_BUTTONS_CHANGE, volumeButtonsChange);

            editor.putBoolean(WearPreferenceKeys.VIBRATION, false);
            editor.putBoolean(WearPreferenceKeys.SWIPE_CHANGE, false);
            editor.putBoolean(WearPreferenceKeys.DISPLAY_TIMEOUT, true);

            // Starts the two-step setup walkthrough; the menu item argument is unused, so passing
            // null is fine.
            onSetupInstructionsAction(null);
        } else {
            ipAddress = sharedPreferences.getString(MobilePreferenceKeys.IP_ADDRESS, "IP ADDRESS ERROR");
            // The "-1" fallback parses to -1; the settings store whole numbers only.
            portNumber = Integer.parseInt(sharedPreferences.getString(MobilePreferenceKeys.PORT_NUMBER, "-1"));
            volumeButtonsChange = sharedPreferences.getBoolean(MobilePreferenceKeys.VOLUME_BUTTONS_CHANGE, false);
        }
        // apply updates the in-memory preferences at once, so the reads below already see
        // first-start defaults; for example VIBRATION syncs as false, not as the getter default
        // true.
        editor.apply();

        // The three watch settings are pushed at every creation, so the watch matches the phone
        // even after missed changes; the duration warning settings are only forwarded when they
        // change.
        syncWatchPreference(WearPreferenceKeys.VIBRATION, sharedPreferences.getBoolean(WearPreferenceKeys.VIBRATION, true));
        syncWatchPreference(WearPreferenceKeys.SWIPE_CHANGE, sharedPreferences.getBoolean(WearPreferenceKeys.SWIPE_CHANGE, true));
        syncWatchPreference(WearPreferenceKeys.DISPLAY_TIMEOUT, sharedPreferences.getBoolean(WearPreferenceKeys.DISPLAY_TIMEOUT, true));

        updateTextViewCurrentIPAddress();

        // Registered last, after the fields are loaded, so callbacks always find them set.
        Wearable.getMessageClient(this).addListener(this);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the two listeners added in onCreate, so a destroyed activity no longer relays
        // watch messages or reacts to setting changes.
        Wearable.getMessageClient(this).removeListener(this);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * With volume buttons change on, volume up sends NEXT and volume down PREVIOUS, and the key
     * is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the option off, both keys fall through to super, so the system volume still
        // changes.
        if (volumeButtonsChange && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            sendCommandToPC(Common.NEXT);
            return true;
        }
        if (volumeButtonsChange && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            sendCommandToPC(Common.PREVIOUS);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Like the other public handlers below, this takes a MenuItem, the signature a menu item's
     * onClick attribute requires; none of them reads the argument.
     */
    public void onSettingsAction(MenuItem menuItem) {
        startActivity(new Intent(this, PreferencesActivity.class));
    }

    public void onTestConnectivityAction(MenuItem menuItem) {
        // The send runs on its own thread, so the dialog appears at once and says nothing about
        // whether the command arrived; success can only be seen on the PC.
        sendCommandToPC(Common.TEST);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.alert_dialog_test_signal_message))
                .setTitle(getString(R.string.alert_dialog_test_signal_title))
                .setPositiveButton(getString(R.string.alert_dialog_test_signal_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void onSetupInstructionsAction(MenuItem menuItem) {
        AlertDialog.Builder alertDialogBuilderOne = new AlertDialog.Builder(this);
        alertDialogBuilderOne.setMessage(Html.fromHtml(getString(R.string.alert_dialog_setup_message_one)))
                .setTitle(getString(R.string.alert_dialog_setup_title))
                .setPositiveButton(getString(R.string.alert_dialog_setup_next_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The second page is built only when the first page's next button is
                        // pressed, giving a two-step walkthrough; fromHtml renders markup held in
                        // the string resources.
                        AlertDialog.Builder alertDialogBuilderTwo = new AlertDialog.Builder(MainActivity.this);
                        alertDialogBuilderTwo.setMessage(Html.fromHtml(getString(R.string.alert_dialog_setup_message_two)))
                                .setTitle(getString(R.string.alert_dialog_setup_next_title))
                                .setPositiveButton(getString(R.string.alert_dialog_setup_got_it_button_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Do nothing
                                    }
                                });
                        AlertDialog alertDialogTwo = alertDialogBuilderTwo.create();
                        alertDialogTwo.show();
                    }
                });
        AlertDialog alertDialogOne = alertDialogBuilderOne.create();
        alertDialogOne.show();
    }

    public void onHelpAction(MenuItem menuItem) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.alert_dialog_help_message))
                .setTitle(getString(R.string.alert_dialog_help_title))
                .setPositiveButton(getString(R.string.alert_dialog_help_positive_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the help section of the project site in a browser; the negative
                        // button just closes the dialog.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://presenter-app.example/index.html#help"));
                        startActivity(browserIntent);
                    }
                })
                .setNegativeButton(getString(R.string.alert_dialog_help_negative_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void onVisitWebsiteAction(MenuItem menuItem) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://presenter-app.example/"));
        startActivity(browserIntent);
    }

    public void onAboutAction(MenuItem item) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    private void updateTextViewCurrentIPAddress() {
        // Joins the label text with the raw address, for example the label followed by "Not
        // configured" right after first start.
        textViewIPAddress.setText(getString(R.string.text_view_ip_address_text) + ipAddress);
    }

    @Override
    @TargetApi(24)
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs only when the activity is recreated with saved state; isInMultiWindowMode needs API
        // 24.
        super.onRestoreInstanceState(savedInstanceState);
        View dividerPresentationControls = findViewById(R.id.divider_presentation_controls);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dividerPresentationControls.getLayoutParams();
        // In multi-window mode the image row is hidden and the divider is anchored above the
        // text-button row; otherwise the image row is shown and the divider sits above it. Calling
        // addRule with ABOVE again replaces the previous anchor rather than adding a second one.
        if (this.isInMultiWindowMode()) {
            layoutImageButtons.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_buttons_slides);
        } else {
            layoutImageButtons.setVisibility(View.VISIBLE);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_image_buttons_slides);
        }
        dividerPresentationControls.setLayoutParams(layoutParams);
    }

    private void sendCommandToPC(final String action) {
        // A new thread per command keeps network I/O off the main thread, where Android rejects
        // it; concurrent commands each get their own connection, so their order of arrival on the
        // PC is not guaranteed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each connection carries exactly one command. An unresolvable host such as
                    // the placeholder raises an IOException, and a port outside 0 to 65535, like
                    // the -1 fallback, makes the Socket constructor throw
                    // IllegalArgumentException; both are only printed.
                    try (Socket socket = new Socket(ipAddress, portNumber)) {
                        DataOutputStream dataOutputStream = new DataOutputStream(socket.getOutputStream());
                        // writeUTF sends a two-byte big-endian length followed by modified UTF-8
                        // bytes, so a four-letter ASCII command goes out as six bytes; the
                        // receiver must read the same length-prefixed format.
                        dataOutputStream.writeUTF(action);
                        dataOutputStream.flush();
                        socket.close();
                    }
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Both overloads encode a setting as one string (the key, a space, then the value) under
     * DATA_KEY at DATA_PATH, so each put replaces the previous item there. This one carries text
     * values such as the duration warning time; the boolean one writes true or false.
     */
    public void syncWatchPreference(String preference, String state) {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Common.DATA_PATH);
        putDataMapRequest.getDataMap().putString(Common.DATA_KEY, preference + " " + state);
        // Urgent items are delivered to the watch without the data layer's usual batching delay.
        putDataMapRequest.setUrgent();
        PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
        Wearable.getDataClient(this).putDataItem(putDataRequest);
    }

    public void syncWatchPreference(String preference, boolean state) {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Common.DATA_PATH);
        putDataMapRequest.getDataMap().putString(Common.DATA_KEY, preference + " " + state);
        putDataMapRequest.setUrgent();
        PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
        Wearable.getDataClient(this).putDataItem(putDataRequest);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the listed keys react, and any other key is ignored; phone settings update the
        // fields, and watch settings are forwarded through syncWatchPreference.
        switch (key) {
            case MobilePreferenceKeys.IP_ADDRESS:
                ipAddress = sharedPreferences.getString(MobilePreferenceKeys.IP_ADDRESS, "");
                // Refreshes the label so it never shows a stale address.
                updateTextViewCurrentIPAddress();
                break;
            case MobilePreferenceKeys.PORT_NUMBER:
                // The settings store whole numbers only, so the value parses.
                portNumber = Integer.parseInt(sharedPreferences.getString(MobilePreferenceKeys.PORT_NUMBER, ""));
                break;
            case MobilePreferenceKeys.VOLUME_BUTTONS_CHANGE:
                volumeButtonsChange = sharedPreferences.getBoolean(MobilePreferenceKeys.VOLUME_BUTTONS_CHANGE, true);
                break;
            case WearPreferenceKeys.VIBRATION:
                syncWatchPreference(WearPreferenceKeys.VIBRATION, sharedPreferences.getBoolean(WearPreferenceKeys.VIBRATION, true));
                break;
            case WearPreferenceKeys.SWIPE_CHANGE:
                syncWatchPreference(WearPreferenceKeys.SWIPE_CHANGE, sharedPreferences.getBoolean(WearPreferenceKeys.SWIPE_CHANGE, true));
                break;
            case WearPreferenceKeys.DISPLAY_TIMEOUT:
                syncWatchPreference(WearPreferenceKeys.DISPLAY_TIMEOUT, sharedPreferences.getBoolean(WearPreferenceKeys.DISPLAY_TIMEOUT, true));
                break;
            case WearPreferenceKeys.DURATION_WARNING_STATUS:
                syncWatchPreference(WearPreferenceKeys.DURATION_WARNING_STATUS, sharedPreferences.getBoolean(WearPreferenceKeys.DURATION_WARNING_STATUS, true));
                break;
            case WearPreferenceKeys.DURATION_WARNING_TIME:
                // The duration warning time goes through the string overload, unlike the boolean
                // watch settings.
                syncWatchPreference(WearPreferenceKeys.DURATION_WARNING_TIME, sharedPreferences.getString(WearPreferenceKeys.DURATION_WARNING_TIME, ""));
                break;
        }
    }

    @Override
    public void onMessageReceived(@NonNull MessageEvent messageEvent) {
        // Only messages on MESSAGE_PATH count; the first payload byte is translated by
        // codeToCommand and relayed to the PC like a button press, and any further bytes are
        // ignored.
        if (messageEvent.getPath().equals(Common.MESSAGE_PATH))
            sendCommandToPC(Common.codeToCommand(messageEvent.getData()[0]));
    }
}
