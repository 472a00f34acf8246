package android.support.wearable.activity;

import android.app.Activity;

/**
 * Stand-in for the Wear UI support library's WearableActivity, which Maven Central does not serve:
 * a plain Activity. Ambient mode is the watch's; with no watch here, enabling it does nothing.
 */
public class WearableActivity extends Activity {

    public void setAmbientEnabled() {
    }
}
