/*
 * Displays one message page whose text is a string resource id passed through newInstance's
 * argument bundle. Round screens get the round message background. MessageGridActivity uses it as
 * the first column of its grid.
 */
package com.dalnenex.remote;

import android.app.Fragment;
import android.os.Bundle;
import android.support.wearable.view.BoxInsetLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MessageFragment extends Fragment {

    public static final String ARG_KEY_MESSAGE_ID = "messageId";
    public static final String TAG = "MessageDialog";

    /**
     * The id travels in the arguments bundle so the framework can restore it when the fragment is
     * recreated.
     */
    public static MessageFragment newInstance(int messageId) {
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_MESSAGE_ID, messageId);

        MessageFragment messageFragment = new MessageFragment();
        messageFragment.setArguments(args);
        return messageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created through newInstance; otherwise getArguments returns null
        // and the next lines fail.
        final Bundle args = getArguments();
        BoxInsetLayout view = ((BoxInsetLayout) inflater.inflate(R.layout.message, container, false));
        TextView textView = (TextView) view.findViewById(R.id.message_text);

        textView.setText(args.getInt(ARG_KEY_MESSAGE_ID));

        // Square screens keep the layout's own background.
        if(view.isRound()) {
            view.setBackgroundResource(R.drawable.message_bg_round);
        }
        return view;
    }
}
