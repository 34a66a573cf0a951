/*
 * Wraps another click listener and checks the connection on every click, passing the view on only
 * when connected and showing a long no-connection toast otherwise.
 */
package com.dalnenex.remote.view;

import android.view.View;
import android.widget.Toast;

import com.comcast.cim.cmasl.android.util.system.InternetConnection;
import com.dalnenex.remote.R;

/**
 * Runs its listener only while there is an internet connection, and otherwise says there is none.
 */
public class ConnectedOnClickListener implements View.OnClickListener {

    private final InternetConnection internetConnection;
    private final View.OnClickListener onClickListener;

    public ConnectedOnClickListener(InternetConnection internetConnection, View.OnClickListener onClickListener) {
        this.internetConnection = internetConnection;
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View view) {
        // The check runs per click, not once, so a listener made while offline works as soon as
        // the connection returns.
        if (internetConnection.isConnected()) {
            onClickListener.onClick(view);
        } else {
            Toast.makeText(view.getContext(), R.string.error_msg_no_connection, Toast.LENGTH_LONG).show();
        }
    }
}
