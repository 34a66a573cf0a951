// Stand-in for the maker's library (not served by any registry): the sign-in check, a service that is not rebuilt here. The
// stand-in's user is always signed in, so it never leaves the screen for a sign-in.
package com.comcast.cim.android.view.launch;

import android.app.Activity;

import com.comcast.cim.cmasl.android.util.view.common.ActivityDelegate;

public class AuthenticatingActivityDelegate implements ActivityDelegate {
    public AuthenticatingActivityDelegate(Activity activity) {
    }
}
