/*
 * Shows the welcome message dialog at fixed dimensions. On dismissal it records that the welcome
 * has been seen and then tells the hosting activity.
 */
package com.dalnenex.remote.view;

import android.app.Activity;
import android.content.DialogInterface;

import com.dalnenex.remote.R;
import com.dalnenex.remote.RemoteContainer;
import com.dalnenex.remote.model.RemoteUserManager;
import com.dalnenex.remote.view.launch.MessageDialog;

public class WelcomeDialog extends MessageDialog
{
    private final RemoteUserManager userManager = RemoteContainer.getInstance().getUserManager();
    private WelcomeDialogListener welcomeDialogListener;

    public interface WelcomeDialogListener
    {
        void onWelcomeDialogDismiss();
    }

    public WelcomeDialog() {
        super(R.layout.welcome_dlg, R.dimen.welcome_dialog_width, R.dimen.welcome_dialog_height) ;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The activity must implement WelcomeDialogListener, or attaching throws
        // ClassCastException.
        welcomeDialogListener = (WelcomeDialogListener) activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // The flag is saved before the listener is called, so the listener already sees it as
        // true.
        userManager.getUserSettings().setHasSeenWelcomeDialog(true);
        welcomeDialogListener.onWelcomeDialogDismiss();
    }
}
