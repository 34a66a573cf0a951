package com.dalnenex.remote.setup;

/**
 * The remote-tune part of a set-top box: the key that key presses are sent to.
 */
public class RtuneInfo {

    private String deviceKey;

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }
}
