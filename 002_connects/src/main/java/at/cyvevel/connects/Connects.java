/*
 * Holds the process-wide objects built once in onCreate: the application context, one
 * MobileCommunicator and the default shared preferences. Other classes reach them through the
 * static getters, which return null until onCreate has run.
 */
package at.cyvevel.connects;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.Wearable;

public class Connects extends Application {

    static private Context context;
    private static MobileCommunicator mobileCommunicator;
    private static SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        // MobileCommunicator's constructor calls getAppContext, so context must be assigned on the
        // line before this one.
        mobileCommunicator = new MobileCommunicator(Wearable.getDataClient(context));
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public static Context getAppContext() {

        return context;
    }

    public static MobileCommunicator getMobileCommunicator() {

        return mobileCommunicator;
    }

    public static SharedPreferences getSharedPreferences() {

        return sharedPreferences;
    }
}
