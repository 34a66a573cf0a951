/*
 * Initializes the RemoteContainer singleton when the process starts, before any activity or
 * fragment fetches its message handler from it.
 */
package com.dalnenex.remote;

import android.app.Application;

public class RemoteApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RemoteContainer.initialize(this);
    }
}
