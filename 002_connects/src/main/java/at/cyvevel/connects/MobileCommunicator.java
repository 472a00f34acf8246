/*
 * Sends single-byte commands to a reachable remote node and times a run between start and end
 * commands. The constructor looks up the node on a background thread, and sendAsMessage drops
 * every command, including start and end, until that lookup has set remoteNodeId. Starting a run
 * creates a Timer whose thread counts seconds, raises the duration warning once and posts the
 * formatted time to MainActivity's time view on the UI thread. MainActivity.onDataChanged writes
 * the static warning fields, and each tick reads them.
 */
package at.cyvevel.connects;

import android.content.Context;
import android.os.Vibrator;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

public class MobileCommunicator {

    private final static String REMOTE_CAPABILITY_NAME = "remote";
    private String remoteNodeId;
    Vibrator vibrator;
    Timer timer;
    /**
     * Counters of the current run; the seconds wrap at 60 into the minutes.
     */
    int secondCounter, minuteCounter;
    static int durationWarningTime;
    static boolean durationWarningStatus;
    /**
     * timerRunning stops a repeated start from creating a second timer and skips the cancel when
     * no run is active; durationWarningFinished limits the warning to one vibration per run.
     */
    boolean timerRunning, durationWarningFinished;

    MobileCommunicator(DataClient dataClient) {

        remoteNodeId = null;
        vibrator = (Vibrator) Connects.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);

        // Tasks.await blocks and may not run on the main thread. Until it returns,
        // remoteNodeId stays null and sendAsMessage does nothing.
        Thread setupMessagingConnectionThread = new Thread(new Runnable() {
            public void run() {
                setupMessagingConnection();
            }
        });

        setupMessagingConnectionThread.start();
    }

    private void setupMessagingConnection() {

        CapabilityInfo capabilityInfo = null;

        try {
            capabilityInfo = Tasks.await(Wearable.getCapabilityClient(Connects.getAppContext())
                    .getCapability(REMOTE_CAPABILITY_NAME, CapabilityClient.FILTER_REACHABLE));
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        // If the lookup failed or was interrupted, remoteNodeId stays null and no command is ever
        // sent.
        if (capabilityInfo == null) {
            return;
        }

        Set<Node> connectedNodes = capabilityInfo.getNodes();

        remoteNodeId = pickBestNodeId(connectedNodes);
    }

    /**
     * Returns the first node reported as nearby. If none is nearby it returns the last node seen,
     * or null for an empty set.
     */
    private String pickBestNodeId(Set<Node> nodes) {
        String bestNodeId = null;

        for (Node node : nodes) {
            if (node.isNearby()) {
                return node.getId();
            }
            bestNodeId = node.getId();
        }

        return bestNodeId;
    }

    void sendAsMessage(String command) {

        // The command goes out as one byte holding its numeric code.
        int commandByte = Common.commandToCode(command);
        byte[] message = new byte[] {(byte) commandByte};

        if(remoteNodeId != null) {
            Wearable.getMessageClient(Connects.getAppContext()).sendMessage(remoteNodeId, Common.MESSAGE_PATH, message);
            // Vibrates for 50 ms when the stored setting is on; with no stored value it defaults
            // to on.
            if (Connects.getSharedPreferences().getBoolean("pk_vibration", true)) vibrator.vibrate(50);

            // Timer handling sits inside the null check, so without a node a start command does
            // not begin timing.
            if (command.equals(Common.START) && !timerRunning) startTimer();
            else if (command.equals(Common.END) && timerRunning) {
                timer.cancel();
                timerRunning = false;
            }
        }
    }

    /**
     * Counts the running time from 00:00 once a second on the timer's thread and shows it on the
     * UI thread. The duration warning vibrates once per run, longer than a command's 50 ms.
     */
    private void startTimer() {

        secondCounter = 0;
        minuteCounter = 0;
        durationWarningFinished = false;
        timerRunning = true;
        // Shows 00:00 at once; the first tick follows after one second.
        MainActivity.textViewTime.setText(getRunningTime());

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                secondCounter++;
                // After 60 ticks the seconds wrap to 0 and the minutes rise, e.g. the 75th tick
                // shows 01:15.
                if (secondCounter == 60) {
                    secondCounter = 0;
                    minuteCounter++;
                }

                // Because the test is >=, a warning time that has already passed when the status
                // is switched on still fires on the next tick.
                if (durationWarningStatus && !durationWarningFinished && minuteCounter >= durationWarningTime) {
                    durationWarningFinished = true;
                    vibrator.vibrate(1000);
                }

                final String time = getRunningTime();
                // Views may only be changed on the UI thread, so the text is posted rather than
                // set from the timer thread.
                MainActivity.textViewTime.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.textViewTime.setText(time);
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Pads each part to two digits, e.g. 7 minutes 3 seconds gives "07:03"; minutes from 100 up
     * print with three digits.
     */
    String getRunningTime() {

        String minutes, seconds;

        minutes = "" + minuteCounter;
        seconds = "" + secondCounter;

        if (minuteCounter < 10) {
            minutes = "0" + minuteCounter;
        }

        if (secondCounter < 10) {
            seconds = "0" + secondCounter;
        }

        return minutes + ":" + seconds;
    }
}
