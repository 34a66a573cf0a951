/*
 * Opens the private preferences file "remoteUserSettings" once and hands out the single
 * RemoteUserSettings built on it.
 */
package com.dalnenex.remote.model;

import android.content.Context;

/**
 * Gives the signed-in user's settings.
 */
public class RemoteUserManager {

    private final RemoteUserSettings userSettings;

    public RemoteUserManager(Context context) {
        this.userSettings = new RemoteUserSettings(context.getSharedPreferences("remoteUserSettings", Context.MODE_PRIVATE));
    }

    public RemoteUserSettings getUserSettings() {
        return userSettings;
    }
}
