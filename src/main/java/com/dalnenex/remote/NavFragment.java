/*
 * Navigation remote screen with three buttons that send fixed menu, previous and exit commands
 * through the shared message handler via RtuneOnClickListener. Like DpadFragment, its ambient
 * callbacks restyle the views that onCreateView stores in fields, so onCreateView must run first.
 * Here the buttons' images are swapped, while their backgrounds are left alone.
 */
package com.dalnenex.remote;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class NavFragment extends Fragment implements AmbientEnabled {

    /**
     * Each string is the command handed to one button's listener.
     */
    private static final String MESSAGE_COMMAND_LAST = "KEY_PREV";
    private static final String MESSAGE_COMMAND_EXIT = "KEY_EXIT";
    private static final String MESSAGE_COMMAND_MENU = "KEY_MENU";

    /**
     * Resolved once at construction from the container singleton and shared by all three
     * listeners.
     */
    private final RemoteWearableMessageHandler wearableMessageHandler = RemoteContainer.getInstance().getRemoteWearableMessageHandler();

    /**
     * These fields are null until onCreateView runs.
     */
    private View layout;
    private ImageButton dalnenexButton;
    private ImageButton lastButton;
    private ImageButton exitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.nav, container, false);

        dalnenexButton = (ImageButton) layout.findViewById(R.id.dalnenex_button);
        lastButton = (ImageButton) layout.findViewById(R.id.last_button);
        exitButton = (ImageButton) layout.findViewById(R.id.exit_button);

        // The dalnenex button sends the menu command.
        dalnenexButton.setOnClickListener(new RtuneOnClickListener(wearableMessageHandler, MESSAGE_COMMAND_MENU));
        lastButton.setOnClickListener(new RtuneOnClickListener(wearableMessageHandler, MESSAGE_COMMAND_LAST));
        exitButton.setOnClickListener(new RtuneOnClickListener(wearableMessageHandler, MESSAGE_COMMAND_EXIT));

        return layout;
    }

    @Override
    public void onEnterAmbient() {
        // The background goes black, and only the button images are replaced via setImageDrawable,
        // so the button backgrounds keep whatever the layout set.
        layout.setBackgroundDrawable(getResources().getDrawable(R.color.black));
        dalnenexButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_action_dalnenex_ambient));
        lastButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_action_last_ambient));
        exitButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_action_exit_ambient));
    }

    @Override
    public void onExitAmbient() {
        // Leaving ambient sets these fixed drawables. They must match the nav layout's originals
        // for the screen to look the same after an ambient cycle.
        layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.voice_input_dlg_bg_rect));
        dalnenexButton.setImageDrawable(getResources().getDrawable(R.drawable.dalnenex_button));
        lastButton.setImageDrawable(getResources().getDrawable(R.drawable.last_button));
        exitButton.setImageDrawable(getResources().getDrawable(R.drawable.exit_button));
    }
}
