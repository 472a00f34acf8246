package at.cyvevel.connects;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * The settings of the phone and the watch, stored in the default shared preferences, where
 * MainActivity reads them and forwards the watch's.
 */
public class PreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new PreferencesFragment()).commit();
        }
    }

    public static class PreferencesFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);

            // The port and the warning time are parsed with Integer.parseInt, so only whole
            // numbers are stored; returning false drops any other value.
            Preference.OnPreferenceChangeListener wholeNumbersOnly = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        return Integer.parseInt(newValue.toString()) >= 0;
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            };
            findPreference(MobilePreferenceKeys.PORT_NUMBER).setOnPreferenceChangeListener(wholeNumbersOnly);
            findPreference(WearPreferenceKeys.DURATION_WARNING_TIME).setOnPreferenceChangeListener(wholeNumbersOnly);
        }
    }
}
