/*
 * Supplies the number_pad layout to RemoteControlFragment, which binds each tagged key.
 */
package com.dalnenex.remote.view.control;

import com.dalnenex.remote.R;

/**
 * The digits 0 to 9.
 */
public class NumberPadFragment extends RemoteControlFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.number_pad;
    }
}
