package com.dalnenex.remote.view.control;

import com.dalnenex.remote.R;

/**
 * Rewind, play or pause, and fast forward.
 */
public class PlaybackControlsFragment extends RemoteControlFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.playback_controls;
    }
}
