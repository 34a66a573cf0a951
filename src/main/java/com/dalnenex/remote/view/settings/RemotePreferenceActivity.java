package com.dalnenex.remote.view.settings;

import android.app.Activity;
import android.os.Bundle;

import com.dalnenex.remote.R;

/**
 * Shows the settings layout that the caller passes as "layoutResIdKey".
 */
public class RemotePreferenceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getIntent().getIntExtra("layoutResIdKey", R.layout.settings));
    }
}
