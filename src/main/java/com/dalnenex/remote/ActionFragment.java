/*
 * Shows one tappable action page whose label (a string resource) and icon (a drawable resource)
 * come from the argument bundle built by newInstance. Tapping the icon may send a message through
 * the shared message handler, depending on which string id the action has. It then optionally
 * finishes the hosting activity and starts the wearable confirmation screen. MessageGridActivity
 * places this page in its second column.
 */
package com.dalnenex.remote;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.CircledImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ActionFragment extends Fragment {

    public static final String ARG_KEY_ACTION_ID = "actionId";
    public static final String ARG_KEY_ICON_ID = "iconId";
    public static final String ARG_KEY_FINISH_ON_CLICK = "finishOnClick";
    private static final String TAG = "ActionFragment";

    /**
     * All three values go into the arguments bundle rather than fields, so the framework restores
     * them when it recreates the fragment.
     */
    public static ActionFragment newInstance(int actionId, int iconId, boolean finishOnClick) {
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_ACTION_ID, actionId);
        args.putInt(ARG_KEY_ICON_ID, iconId);
        args.putBoolean(ARG_KEY_FINISH_ON_CLICK, finishOnClick);

        ActionFragment actionFragment = new ActionFragment();
        actionFragment.setArguments(args);
        return actionFragment;
    }

    /**
     * The handler is fetched when the fragment object is constructed, so RemoteContainer must
     * already be initialized by then, as RemoteApplication does in its onCreate.
     */
    RemoteWearableMessageHandler messageHandler = RemoteContainer.getInstance().getRemoteWearableMessageHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        BoxInsetLayout view = ((BoxInsetLayout) inflater.inflate(R.layout.action, null));
        CircledImageView imageView = (CircledImageView) view.findViewById(R.id.image);
        TextView actionTextView = (TextView) view.findViewById(R.id.action_text);

        final int actionId = args.getInt(ARG_KEY_ACTION_ID);
        // The action's string resource id is both the visible label and the key the click switch
        // below compares against.
        actionTextView.setText(actionId);
        imageView.setImageResource(args.getInt(ARG_KEY_ICON_ID));
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only these three ids send a message. Any other action id sends nothing but still
                // finishes the activity (if asked) and shows the confirmation.
                switch (actionId) {
                    case R.string.open_on_phone:
                    case R.string.sign_in_on_phone:
                        messageHandler.sendMessage(RemoteWearableMessageHandler.MESSAGE_PATH_OPEN_APP_ON_PHONE);
                        break;
                    case R.string.wifi_on_phone:
                        messageHandler.sendMessage(RemoteWearableMessageHandler.MESSAGE_PATH_OPEN_WIFI_ON_PHONE);
                        break;
                }
                // The flag is true when the error that produced this page was unrecoverable, so
                // the tap also closes the grid it sits in.
                if (args.getBoolean(ARG_KEY_FINISH_ON_CLICK)) {
                    getActivity().finish();
                }
                Intent intent = new Intent(getActivity(), ConfirmationActivity.class);
                startActivity(intent);
            }
        });

        // Round screens get the round message background; on square screens the layout's own
        // background stays.
        if (view.isRound()) {
            view.setBackgroundResource(R.drawable.message_bg_round);
        }
        return view;
    }
}
