/*
 * Drives the voice input dialog under Robolectric: setup starts the service and an activity
 * through Phone.startWithMic, clicks the mic button, drains the main looper, then finds the dialog
 * fragment by its tag and takes the shadow of the newest speech recognizer. Each test feeds
 * recognizer callbacks through that shadow and checks the dialog's views, the states VoiceInput
 * records and the calls RemoteServiceStandIn lists.
 */
package com.dalnenex.remote.view.voiceinput;

import android.os.Bundle;
import android.widget.TextView;

import com.dalnenex.remote.R;
import com.dalnenex.remote.view.Phone;
import com.dalnenex.remote.view.RemoteActivity;
import com.dalnenex.remote.view.VoiceInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import remoteservice.RemoteServiceStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceInputDialogTest {

    private VoiceInputDialog dialog;
    private ShadowSpeechRecognizer recognizer;

    @Before
    public void setUp() throws Exception {
        Phone.startService();
        RemoteActivity activity = Phone.startWithMic();
        activity.findViewById(R.id.mic_button).performClick();
        // Runs the work the click queued on the main looper, so that the dialog is present before
        // the two lookups below.
        shadowOf(getMainLooper()).idle();
        dialog = (VoiceInputDialog) activity.getFragmentManager().findFragmentByTag(VoiceInputDialog.TAG);
        recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private int micAlphaAt(float rmsdB) {
        recognizer.triggerOnRmsChanged(rmsdB);
        return dialog.getDialog().findViewById(R.id.microphone).getBackground().getAlpha();
    }

    @Test
    public void theMicrophonesOpacityFollowsTheLevelWithAFloorOfFifty() {
        // -2 and 0.3 both land on the floor of 50, 4 gives 127, and 10 gives full opacity, 255.
        assertEquals(50, micAlphaAt(-2f));
        assertEquals(50, micAlphaAt(0.3f));
        assertEquals(127, micAlphaAt(4f));
        assertEquals(255, micAlphaAt(10f));
    }

    @Test
    public void anErrorPostsFinishedWithErrorsAndSaysCanceledWhereTheEndOfSpeechPostsFinish() {
        recognizer.triggerOnError(7);
        TextView status = dialog.getDialog().findViewById(R.id.status_text);
        assertEquals("Canceled", status.getText().toString());
        // The status text is checked at once, but the state list is polled with Phone.await, and
        // after the error no request may reach the speech path.
        Phone.await("the error state", () -> VoiceInput.states().contains("FINISHED_RECORDING_WITH_ERRORS"));
        assertFalse(VoiceInput.states().contains("FINISH_RECORDING"));
        assertEquals(0, RemoteServiceStandIn.calls("/vsp/v1/speech").size());
    }
}
