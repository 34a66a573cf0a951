// Stand-in for the maker's library (not served by any registry): whether the device has a connected network.
package com.comcast.cim.cmasl.android.util.system;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnection {
    private final ConnectivityManager connectivityManager;

    public InternetConnection(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    public boolean isConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
