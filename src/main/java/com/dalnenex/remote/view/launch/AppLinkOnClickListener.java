/*
 * Opens an app when a view is tapped, or that app's market details page when it cannot be
 * launched. The package name is read from the string resource on each click, and AndroidDevice
 * supplies the launch intent.
 */
package com.dalnenex.remote.view.launch;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.comcast.cim.cmasl.android.util.system.AndroidDevice;

/**
 * Opens the app whose package the string resource names, or its store page when it is not installed.
 */
public class AppLinkOnClickListener implements View.OnClickListener {

    private final AndroidDevice androidDevice;
    private final int packageNameResId;

    public AppLinkOnClickListener(AndroidDevice androidDevice, int packageNameResId) {
        this.androidDevice = androidDevice;
        this.packageNameResId = packageNameResId;
    }

    @Override
    public void onClick(View view) {
        String packageName = view.getContext().getString(packageNameResId);
        Intent intent = androidDevice.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        view.getContext().startActivity(intent);
    }
}
