package com.dalnenex.remote.setup;

import java.util.Set;

/**
 * A set-top box of the account, as the remote service lists it. Two are equal when their device ids
 * are, and the chooser's list shows the name.
 */
public class SetTopBoxInfo {

    private String deviceId;
    private String name;
    private Set<String> capabilities;
    private RtuneInfo rtune;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<String> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(Set<String> capabilities) {
        this.capabilities = capabilities;
    }

    public RtuneInfo getRtune() {
        return rtune;
    }

    public void setRtune(RtuneInfo rtune) {
        this.rtune = rtune;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        String otherId = ((SetTopBoxInfo) o).deviceId;
        return deviceId == null ? otherId == null : deviceId.equals(otherId);
    }

    @Override
    public int hashCode() {
        return deviceId == null ? 0 : deviceId.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
