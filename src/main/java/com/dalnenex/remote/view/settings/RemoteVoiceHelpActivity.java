/*
 * Shows the voice_help layout as its whole content; the activity does nothing else.
 */
package com.dalnenex.remote.view.settings;

import android.app.Activity;
import android.os.Bundle;

import com.dalnenex.remote.R;

/**
 * Shows how to use voice control.
 */
public class RemoteVoiceHelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_help);
    }
}
