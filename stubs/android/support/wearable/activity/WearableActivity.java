// Stand-in for the wearable support library's WearableActivity (not served by any registry). The watch's
// system enters and leaves ambient mode through dispatchEnterAmbient and dispatchExitAmbient, which reach
// the activity's callbacks only after it has called setAmbientEnabled.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {
    private boolean ambientEnabled;
    private boolean ambient;

    public final void setAmbientEnabled() {
        ambientEnabled = true;
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }

    public void onExitAmbient() {
    }

    public final void dispatchEnterAmbient() {
        if (ambientEnabled && !ambient) {
            ambient = true;
            onEnterAmbient(new Bundle());
        }
    }

    public final void dispatchExitAmbient() {
        if (ambient) {
            ambient = false;
            onExitAmbient();
        }
    }
}
