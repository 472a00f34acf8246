/*
 * Holds the key strings for the watch-side settings. MainActivity stores them locally and forwards
 * each one to the watch as "key value" text. FIRST_START has the same text as the phone key of
 * that name.
 */
package at.cyvevel.connects;

public class WearPreferenceKeys {
    public static final String FIRST_START = "pk_first_start";
    public static final String VIBRATION = "pk_vibration";
    public static final String SWIPE_CHANGE = "pk_swipe_change";
    public static final String DISPLAY_TIMEOUT = "pk_display_timeout";
    public static final String DURATION_WARNING_STATUS = "pk_duration_warning_status";
    public static final String DURATION_WARNING_TIME = "pk_duration_warning_time";
}
