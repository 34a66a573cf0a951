package com.dalnenex.remote.view.authentication;

import android.app.Activity;
import android.os.Bundle;

import com.dalnenex.remote.RemoteContainer;

/**
 * Signs the user out: forgets the chosen box and what the user has seen, so that the next account
 * starts afresh, and goes back.
 */
public class RemoteSignoutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemoteContainer.getInstance().getUserManager().getUserSettings().clear();
        finish();
    }
}
