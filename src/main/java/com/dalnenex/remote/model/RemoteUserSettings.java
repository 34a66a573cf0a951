/*
 * Reads and writes the chosen box's id, key and name and two seen flags in one SharedPreferences,
 * each setter saving its single key with apply. The device key stored here is what the remote's
 * buttons read on each press.
 */
package com.dalnenex.remote.model;

import android.content.SharedPreferences;

/**
 * The user's chosen set-top box and what the user has seen, kept in SharedPreferences across starts.
 */
public class RemoteUserSettings {

    /**
     * The stored key names; renaming one leaves values already saved under the old name unread.
     */
    private static final String KEY_DEVICE_ID = "setTopBoxDeviceId";
    private static final String KEY_DEVICE_KEY = "setTopBoxDeviceKey";
    private static final String KEY_NAME = "setTopBoxName";
    private static final String KEY_SEEN_WELCOME = "hasSeenWelcomeDialog";
    private static final String KEY_SEEN_WEAR_FTE = "hasSeenWearFirstTimeExperience";

    private final SharedPreferences preferences;

    public RemoteUserSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getSetTopBoxDeviceId() {
        // Null until a box has been chosen, and again after clear.
        return preferences.getString(KEY_DEVICE_ID, null);
    }

    public void setSetTopBoxDeviceId(String deviceId) {
        // apply updates memory at once and the disk later, so a get right after sees the new
        // value; putting null removes the key.
        preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public String getSetTopBoxDeviceKey() {
        return preferences.getString(KEY_DEVICE_KEY, null);
    }

    public void setSetTopBoxDeviceKey(String deviceKey) {
        preferences.edit().putString(KEY_DEVICE_KEY, deviceKey).apply();
    }

    public String getSetTopBoxName() {
        return preferences.getString(KEY_NAME, null);
    }

    public void setSetTopBoxName(String name) {
        preferences.edit().putString(KEY_NAME, name).apply();
    }

    public boolean getHasSeenWelcomeDialog() {
        // False until set, and again after clear, so a new account sees the welcome dialog as
        // unseen.
        return preferences.getBoolean(KEY_SEEN_WELCOME, false);
    }

    public void setHasSeenWelcomeDialog(boolean hasSeen) {
        preferences.edit().putBoolean(KEY_SEEN_WELCOME, hasSeen).apply();
    }

    public boolean getHasSeenWearFirstTimeExperience() {
        return preferences.getBoolean(KEY_SEEN_WEAR_FTE, false);
    }

    public void setHasSeenWearFirstTimeExperience(boolean hasSeen) {
        preferences.edit().putBoolean(KEY_SEEN_WEAR_FTE, hasSeen).apply();
    }

    /** Forgets everything, as for a user who signs out. */
    public void clear() {
        // Removes every key kept here, the box and the seen flags alike.
        preferences.edit().clear().apply();
    }
}
