/*
 * Directional-pad remote screen. Each of the five buttons gets an RtuneOnClickListener bound to
 * the shared message handler and one fixed key command string. The four corner images have no
 * listener and are only restyled. onCreateView must run before either ambient callback, because
 * those callbacks reuse the views it stores in fields. onEnterAmbient puts every view on its
 * ambient drawable over a black background, and onExitAmbient puts back the normal drawables.
 */
package com.dalnenex.remote;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class DpadFragment extends Fragment implements AmbientEnabled {

    /**
     * Each string is the command handed to the listener of one button, so changing a value changes
     * what that button passes on.
     */
    private static final String MESSAGE_COMMAND_UP = "KEY_UP";
    private static final String MESSAGE_COMMAND_DOWN = "KEY_DOWN";
    private static final String MESSAGE_COMMAND_LEFT = "KEY_LEFT";
    private static final String MESSAGE_COMMAND_RIGHT = "KEY_RIGHT";
    private static final String MESSAGE_COMMAND_OK = "KEY_ENTER";

    /**
     * Resolved once at construction from the container singleton and shared by all five button
     * listeners.
     */
    private final RemoteWearableMessageHandler wearableMessageHandler = RemoteContainer.getInstance().getRemoteWearableMessageHandler();

    /**
     * Stored so the ambient callbacks can restyle the views. These fields are null until
     * onCreateView runs, so an ambient callback arriving earlier throws NullPointerException.
     */
    private View layout;

    private ImageButton upButton;
    private ImageButton downButton;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton okButton;

    /**
     * Decorative corners: they are never clickable, but they still switch between their ambient
     * and normal drawables.
     */
    private ImageView topLeftCorner;
    private ImageView topRightCorner;
    private ImageView bottomLeftCorner;
    private ImageView bottomRightCorner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        layout = inflater.inflate(R.layout.dpad, container, false);

        upButton = (ImageButton) layout.findViewById(R.id.up_button);
        downButton = (ImageButton) layout.findViewById(R.id.down_button);
        leftButton = (ImageButton) layout.findViewById(R.id.left_button);
        rightButton = (ImageButton) layout.findViewById(R.id.right_button);
        okButton = (ImageButton) layout.findViewById(R.id.ok_button);
        topLeftCorner = (ImageView) layout.findViewById(R.id.top_left_corner);
        topRightCorner = (ImageView) layout.findViewById(R.id.top_right_corner);
        bottomLeftCorner = (ImageView) layout.findViewById(R.id.bottom_left_corner);
        bottomRightCorner = (ImageView) layout.findViewById(R.id.bottom_right_corner);

        // Each button gets its own listener instance, built from the shared handler and that
        // button's command.
        upButton.setOnClickListener(new RtuneOnClickListener(wearableMessageHandler, MESSAGE_COMMAND_UP));
        downButton.setOnClickListener(new RtuneOnClickListener(wearableMessageHandler, MESSAGE_COMMAND_DOWN));
        leftButton.setOnClickListener(new RtuneOnClickListener(wearableMessageHandler, MESSAGE_COMMAND_LEFT));
        rightButton.setOnClickListener(new RtuneOnClickListener(wearableMessageHandler, MESSAGE_COMMAND_RIGHT));
        okButton.setOnClickListener(new RtuneOnClickListener(wearableMessageHandler, MESSAGE_COMMAND_OK));

        return layout;
    }

    @Override
    public void onEnterAmbient() {
        // getDrawable on a color resource yields a plain black drawable. Every button and corner
        // is switched as well, so no view keeps its normal look in ambient.
        layout.setBackgroundDrawable(getResources().getDrawable(R.color.black));
        upButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_up_ambient));
        downButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_down_ambient));
        leftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_left_ambient));
        rightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_right_ambient));
        okButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_ok_ambient));
        topLeftCorner.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_top_left_ambient));
        topRightCorner.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_top_right_ambient));
        bottomLeftCorner.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_lower_left_ambient));
        bottomRightCorner.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_lower_right_ambient));
    }

    @Override
    public void onExitAmbient() {
        // Leaving ambient sets these specific drawables rather than reading back the layout's
        // originals. They must match what the dpad layout declares, or the screen will look
        // different after one ambient cycle.
        layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.voice_input_dlg_bg_rect));
        upButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.up_button));
        downButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.down_button));
        leftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_button));
        rightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_button));
        okButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ok_button));
        topLeftCorner.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_top_left));
        topRightCorner.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_top_right));
        bottomLeftCorner.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_lower_left));
        bottomRightCorner.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_lower_right));
    }
}
