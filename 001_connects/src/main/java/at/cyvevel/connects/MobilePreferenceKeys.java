/*
 * Holds the SharedPreferences key strings for the phone-side settings that MainActivity reads,
 * writes and matches in its change listener.
 */
package at.cyvevel.connects;

public class MobilePreferenceKeys {
    public static final String FIRST_START = "pk_first_start";
    public static final String IP_ADDRESS = "pk_ip_address";
    public static final String PORT_NUMBER = "pk_port_number";
    public static final String VOLUME_BUTTONS_CHANGE = "pk_volume_buttons_change";
}
