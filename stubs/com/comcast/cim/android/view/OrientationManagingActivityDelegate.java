// Stand-in for the maker's library (not served by any registry): keeps the screen in portrait.
package com.comcast.cim.android.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.comcast.cim.cmasl.android.util.view.common.ActivityDelegate;

public class OrientationManagingActivityDelegate implements ActivityDelegate {
    private final Activity activity;

    public OrientationManagingActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
