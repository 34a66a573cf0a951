/*
 * Checks the splash screen's two starts. With a connected peer, it sends initialize and shows the
 * splash logo. With no peer, it shows the no-handheld dialog and sends nothing. The main looper is
 * run by hand before dialogs or sent messages are read.
 */
package com.dalnenex.remote;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.WearablePeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Without this, a connection or message left by an earlier test could satisfy or upset the
        // checks here.
        WearablePeer.reset();
    }

    @Test
    public void splashAsksTheConnectedPhoneToInitialize() {
        WearablePeer.connect("phone");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Screen.awaitMessage("initialize");
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The logo is found by position: the first child of the content view's first child. A
        // layout that moves it breaks this cast.
        ImageView logo = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.icn_splash, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void splashWithNoPhoneShowsTheNoHandheldMessage() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Lets posted work run so the dialog is already showing when it is read.
        shadowOf(getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.message_text);
        assertEquals("Can't reach your phone. Make sure it is connected.", message.getText().toString());
        assertTrue(WearablePeer.getSentMessages().isEmpty());
    }
}
