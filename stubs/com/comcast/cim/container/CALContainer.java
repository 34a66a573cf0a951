// Stand-in for the maker's library (not served by any registry): hands out the library's activity delegates.
package com.comcast.cim.container;

import android.app.Activity;

import com.comcast.cim.android.view.OrientationManagingActivityDelegate;
import com.comcast.cim.android.view.launch.AuthenticatingActivityDelegate;

public class CALContainer {
    private static final CALContainer INSTANCE = new CALContainer();

    public static CALContainer getInstance() {
        return INSTANCE;
    }

    public AuthenticatingActivityDelegate getAuthenticatingActivityDelegate(Activity activity) {
        return new AuthenticatingActivityDelegate(activity);
    }

    public OrientationManagingActivityDelegate getDefaultOrientationManagingActivityDelegate(Activity activity) {
        return new OrientationManagingActivityDelegate(activity);
    }
}
