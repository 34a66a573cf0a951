// Stand-in for the maker's library (not served by any registry): what the device has installed.
package com.comcast.cim.cmasl.android.util.system;

import android.content.Context;
import android.content.Intent;

public class AndroidDevice {
    private final Context context;

    public AndroidDevice(Context context) {
        this.context = context;
    }

    /** The intent that opens the installed app, or null when it is not installed. */
    public Intent getLaunchIntentForPackage(String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
