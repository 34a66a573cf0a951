package com.dalnenex.remote.view.control;

import com.dalnenex.remote.R;

/**
 * The d-pad: up, down, left, right and OK.
 */
public class DPadFragment extends RemoteControlFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.dpad;
    }
}
