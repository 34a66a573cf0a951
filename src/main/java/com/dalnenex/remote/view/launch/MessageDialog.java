/*
 * A DialogFragment set up by three resource ids: the title feature is dropped when the dialog is
 * created, the layout is inflated as its content, and the window is sized each time it starts.
 */
package com.dalnenex.remote.view.launch;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog without a title that shows one layout at the size of two dimension resources.
 */
public class MessageDialog extends DialogFragment {

    private final int layoutResId;
    private final int widthResId;
    private final int heightResId;

    public MessageDialog(int layoutResId, int widthResId, int heightResId) {
        this.layoutResId = layoutResId;
        this.widthResId = widthResId;
        this.heightResId = heightResId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before the window gets its content, so it happens here, before
        // onCreateView's layout is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutResId, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on each start, after the dialog's window exists; getDimensionPixelSize rounds each
        // dimension to whole pixels, at least 1 for a non-zero value.
        getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(widthResId), getResources().getDimensionPixelSize(heightResId));
    }
}
