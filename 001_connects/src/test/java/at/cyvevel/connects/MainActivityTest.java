/*
 * Drives the phone's MainActivity under Robolectric against a local ServerSocket that plays the
 * PC. Each test checks that a button, menu item, volume key or watch message sends the expected
 * command string, or that settings, first-start setup, dialogs and the multi-window layout behave.
 * setUp opens the server on a free loopback port and writes that address and port into the default
 * shared preferences before any activity starts, so every MainActivity built by start() connects
 * to it; tearDown closes the server. received() takes one connection and reads one writeUTF string
 * per send, and nothingReceived() waits briefly for a connection that must not come.
 */
package at.cyvevel.connects;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A local server socket plays the PC, which reads one writeUTF string a connection.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ServerSocket pc;
    /**
     * The same default shared preferences that MainActivity and PreferencesActivity use, so writes
     * here steer what the activity reads.
     */
    private SharedPreferences preferences;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; the socket binds to loopback only, and the
        // chosen port is stored in the preferences below.
        pc = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // The 5 second accept timeout makes received() fail with SocketTimeoutException instead of
        // hanging when no command arrives.
        pc.setSoTimeout(5000);
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // FIRST_START false keeps the setup dialog away in tests that don't ask for it; commit
        // writes synchronously, so the values are in place before start() creates the activity.
        preferences.edit().putBoolean(MobilePreferenceKeys.FIRST_START, false)
                .putString(MobilePreferenceKeys.IP_ADDRESS, "127.0.0.1")
                .putString(MobilePreferenceKeys.PORT_NUMBER, "" + pc.getLocalPort()).commit();
    }

    @After
    public void tearDown() throws IOException {
        pc.close();
    }

    /**
     * setup() runs create, start, resume and makes the activity visible, so its views and toolbar
     * menu exist when a test touches them.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * One connection carries one command: this accepts it, reads a single writeUTF string and
     * closes the socket.
     */
    private String received() throws IOException {
        try (Socket socket = pc.accept()) {
            return new DataInputStream(socket.getInputStream()).readUTF();
        }
    }

    /**
     * Cuts the accept timeout to 500 ms and expects it to expire; any connection in that time
     * fails the test. The shorter timeout stays for the rest of the test.
     */
    private void nothingReceived() throws IOException {
        pc.setSoTimeout(500);
        try {
            pc.accept().close();
            fail("a command was sent");
        } catch (SocketTimeoutException expected) {
        }
    }

    /**
     * Runs the toolbar item with the given id, then drains the main looper so any dialog shown or
     * activity started is in place before the test asserts.
     */
    private void menu(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogTitle() {
        // Robolectric records every AlertDialog shown; this reads the title of the latest one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private void clickPositive(android.app.AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An explicit intent reports its class name; an implicit one reports its action, a space
        // and its data, as the browser intents in the help test do.
        return intent.getComponent() == null ? intent.getAction() + " " + intent.getDataString() : intent.getComponent().getClassName();
    }

    /** Enters text in a text setting's dialog and presses OK, as a user would. */
    private void enter(PreferencesActivity settings, String key, String text) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preference opens its dialog as a DialogFragment under this tag; its AlertDialog
        // holds the EditText with id android.R.id.edit.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment.getFragmentManager()
                .findFragmentByTag("android.support.v14.preference.PreferenceFragment.DIALOG")).getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        // OK runs the preference's change listener, so a value the listener rejects is dropped
        // here rather than stored.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsSendTheirCommandsToThePc() throws IOException {
        MainActivity activity = start();
        // The two arrays are parallel: the image buttons and the text buttons for slides send the
        // same PREVIOUS and NEXT.
        int[] buttons = {R.id.button_presentation_start, R.id.button_presentation_end, R.id.image_button_slide_previous,
                R.id.image_button_slide_next, R.id.button_slide_previous, R.id.button_slide_next};
        String[] commands = {"START", "END", "PREVIOUS", "NEXT", "PREVIOUS", "NEXT"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Each click opens its own connection, so the commands are read back one at a time, in
            // click order.
            assertEquals(commands[i], received());
        }
    }

    @Test
    public void aWatchCommandIsSentOnOnceAfterTheActivityIsRecreated() throws IOException {
        // recreate() destroys the first activity and builds a second one before the watch message
        // is sent.
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        // A message on MESSAGE_PATH with data byte 1 must reach the PC as NEXT.
        Wearable.getMessageClient(RuntimeEnvironment.getApplication()).sendMessage("peer", Common.MESSAGE_PATH, new byte[] {1});
        assertEquals("NEXT", received());
        // A second connection would mean the destroyed activity still forwarded the message too.
        nothingReceived();
    }

    @Test
    public void testConnectivitySendsTestAndShowsItsDialog() throws IOException {
        MainActivity activity = start();
        menu(activity, R.id.action_test_connectivity);
        assertEquals("TEST", received());
        assertEquals(activity.getString(R.string.alert_dialog_test_signal_title), dialogTitle());
    }

    @Test
    public void firstStartWritesTheDefaultsAndShowsTheSetupOnce() {
        // Clearing everything, FIRST_START included, makes this start a first start.
        preferences.edit().clear().commit();
        MainActivity activity = start();
        assertFalse(preferences.getBoolean(MobilePreferenceKeys.FIRST_START, true));
        // First start writes the default port 1755 over the test's port.
        assertEquals("1755", preferences.getString(MobilePreferenceKeys.PORT_NUMBER, ""));
        assertEquals(activity.getString(R.string.alert_dialog_setup_title), dialogTitle());
        // Confirming the first setup dialog opens the next setup dialog.
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.alert_dialog_setup_next_title), dialogTitle());

        // reset forgets the dialogs shown so far, so a null latest dialog proves the second start
        // showed none; the setup stays reachable from the menu.
        ShadowAlertDialog.reset();
        MainActivity later = start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        menu(later, R.id.action_setup_instructions);
        assertEquals(activity.getString(R.string.alert_dialog_setup_title), dialogTitle());
    }

    @Test
    public void helpAndVisitWebsiteOpenTheSiteInABrowser() {
        MainActivity activity = start();
        menu(activity, R.id.action_help);
        // The help dialog's positive button opens the help page; visit website opens the site
        // without a dialog.
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Intent.ACTION_VIEW + " http://presenter-app.example/index.html#help", nextStarted());
        menu(activity, R.id.action_visit_website);
        assertEquals(Intent.ACTION_VIEW + " http://presenter-app.example/", nextStarted());
    }

    @Test
    public void menuOpensSettingsAndAbout() {
        MainActivity activity = start();
        menu(activity, R.id.action_settings);
        assertEquals(PreferencesActivity.class.getName(), nextStarted());
        menu(activity, R.id.action_about);
        assertEquals(AboutActivity.class.getName(), nextStarted());
    }

    @Test
    public void snackbarOpensSettingsWhereANewIpAddressIsShownAndUsedAndABadPortIsDropped() throws IOException {
        preferences.edit().putString(MobilePreferenceKeys.IP_ADDRESS, "127.0.0.2").commit();
        MainActivity activity = start();
        TextView ipAddress = activity.findViewById(R.id.text_view_ip_address);
        // A touch on the address label shows a snackbar, whose action opens the settings.
        ipAddress.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(PreferencesActivity.class.getName(), nextStarted());

        // Robolectric does not launch the started intent, so the settings screen is built
        // directly.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        enter(settings, MobilePreferenceKeys.IP_ADDRESS, "127.0.0.1");
        // "17x" fails Integer.parseInt in the change listener, which returns false, so the stored
        // port stays the server's.
        enter(settings, MobilePreferenceKeys.PORT_NUMBER, "17x");
        // The running MainActivity updates its label when the preference changes, without a
        // restart.
        assertEquals(activity.getString(R.string.text_view_ip_address_text) + "127.0.0.1", ipAddress.getText().toString());
        assertEquals("" + pc.getLocalPort(), preferences.getString(MobilePreferenceKeys.PORT_NUMBER, ""));
        activity.findViewById(R.id.button_slide_next).performClick();
        assertEquals("NEXT", received());
    }

    @Test
    public void aPortOutOfRangeSendsNothingAndCrashesNoThread() throws IOException {
        // Exceptions on other threads do not fail a JUnit test, so a default handler collects them
        // for the final assertion.
        final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                crashes.add(throwable);
            }
        });
        // 70000 is above 65535, the highest TCP port; the click must neither connect nor throw on
        // any thread.
        preferences.edit().putString(MobilePreferenceKeys.PORT_NUMBER, "70000").commit();
        start().findViewById(R.id.button_slide_next).performClick();
        nothingReceived();
        // The earlier handler is put back before asserting.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertEquals(Collections.<Throwable>emptyList(), crashes);
    }

    @Test
    public void watchSettingsArePutAtStartAndWhenChanged() {
        final List<String> puts = new ArrayList<>();
        // Collects the "key value" string of each put on DATA_PATH, in arrival order.
        Wearable.getDataClient(RuntimeEnvironment.getApplication()).addListener(new DataClient.OnDataChangedListener() {
            @Override
            public void onDataChanged(DataEventBuffer dataEventBuffer) {
                for (DataEvent event : dataEventBuffer) {
                    if (event.getDataItem().getUri().getPath().equals(Common.DATA_PATH))
                        puts.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getString(Common.DATA_KEY));
                }
            }
        });
        start();
        // At start, three watch settings are put, one item each, in this order.
        assertEquals(Arrays.asList("pk_vibration true", "pk_swipe_change true", "pk_display_timeout true"), puts);

        // From here on, only puts caused by the settings screen count.
        puts.clear();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference(WearPreferenceKeys.VIBRATION).performClick();
        // Changing one watch setting puts only that setting again, not all three.
        assertEquals(Collections.singletonList("pk_vibration true"), puts);
    }

    @Test
    public void restoredInMultiWindowModeTheImageButtonsAreHidden() {
        // Only create and start run, so restoreInstanceState comes after the shadow already
        // reports multi-window mode.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        shadowOf(controller.get()).setInMultiWindowMode(true);
        controller.restoreInstanceState(new Bundle());
        // In multi-window mode the image slide buttons are gone, and the divider sits above the
        // text slide buttons instead.
        assertEquals(View.GONE, controller.get().findViewById(R.id.layout_image_buttons_slides).getVisibility());
        RelativeLayout.LayoutParams divider = (RelativeLayout.LayoutParams) controller.get().findViewById(R.id.divider_presentation_controls).getLayoutParams();
        assertEquals(R.id.layout_buttons_slides, divider.getRule(RelativeLayout.ABOVE));
    }

    @Test
    public void volumeUpSendsNextOnlyWithVolumeButtonsChangeOn() throws IOException {
        // The second half shows that the setting is read when the key arrives, not only at start.
        preferences.edit().putBoolean(MobilePreferenceKeys.VOLUME_BUTTONS_CHANGE, true).commit();
        MainActivity activity = start();
        // dispatchKeyEvent returns true because the activity consumes the volume key.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("NEXT", received());

        preferences.edit().putBoolean(MobilePreferenceKeys.VOLUME_BUTTONS_CHANGE, false).commit();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        nothingReceived();
    }
}
