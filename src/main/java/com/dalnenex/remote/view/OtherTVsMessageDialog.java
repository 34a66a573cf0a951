package com.dalnenex.remote.view;

import com.dalnenex.remote.R;
import com.dalnenex.remote.view.launch.MessageDialog;

/**
 * Tells why the account's other TVs are not in the list.
 */
public class OtherTVsMessageDialog extends MessageDialog {

    public OtherTVsMessageDialog() {
        super(R.layout.other_tvs_dlg, R.dimen.message_dialog_width, R.dimen.message_dialog_height);
    }
}
