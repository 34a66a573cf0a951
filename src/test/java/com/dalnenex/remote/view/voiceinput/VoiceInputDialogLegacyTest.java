package com.dalnenex.remote.view.voiceinput;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnenex.remote.R;
import com.dalnenex.remote.Screen;
import com.dalnenex.remote.view.Phone;
import com.dalnenex.remote.view.RemoteActivity;
import com.dalnenex.remote.view.VoiceInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import remoteservice.RemoteServiceStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The legacy dialog, chosen below API 17, run directly on the phone's screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputDialogLegacyTest {

    private RemoteActivity activity;

    @Before
    public void setUp() throws Exception {
        Phone.startService();
        activity = Phone.startWithMic();
    }

    /** A microphone that hears silence for its first read, then the samples 0x00FF or more silence, in real time. */
    static ShadowAudioRecord.AudioRecordSource quietThen(final boolean loud) {
        return new ShadowAudioRecord.AudioRecordSource() {
            // Counts calls so that only reads after the first can be loud.
            private int reads;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    // With loud false, every byte is 0 on every read.
                    audioData[offsetInBytes + i] = loud && reads > 0 && i % 2 == 0 ? (byte) 0xFF : 0;
                }
                reads++;
                // Sleeping sizeInBytes / 32 ms paces reads at 32 bytes per millisecond; for
                // example, a 3200-byte read takes 100 ms.
                Screen.sleep(sizeInBytes / 32);
                return sizeInBytes;
            }
        };
    }

    private VoiceInputDialogLegacy show() {
        Bundle arguments = new Bundle();
        arguments.putString("route", activity.getString(R.string.remote_service_url));
        arguments.putString("cid", "cid-1");
        VoiceInputDialogLegacy dialog = new VoiceInputDialogLegacy();
        dialog.setArguments(arguments);
        dialog.show(activity.getFragmentManager(), VoiceInputDialogLegacy.TAG);
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void samplesAreLittleEndianPairs() {
        // RecordingMonitor is an inner class, so a dialog instance is needed to create it.
        VoiceInputDialogLegacy.RecordingMonitor monitor = new VoiceInputDialogLegacy().new RecordingMonitor();
        // The first byte is the high one: 0x12, 0x34 gives 0x1234, and 0xFF, 0xFE gives 0xFFFE,
        // read as the signed 16-bit value -2.
        assertEquals(0x1234, monitor.getPCMSample((byte) 0x12, (byte) 0x34));
        assertEquals(0x00FF, monitor.getPCMSample((byte) 0x00, (byte) 0xFF));
        assertEquals(-2, monitor.getPCMSample((byte) 0xFF, (byte) 0xFE));
    }

    @Test
    public void itStreamsThePcmToTheSpeechAddressPostsItsStatesAndClosesOnATap() {
        ShadowAudioRecord.setSource(quietThen(true));
        VoiceInputDialogLegacy dialog = show();
        Phone.await("BEGIN_RECORDING", () -> VoiceInput.states().contains("BEGIN_RECORDING"));

        // The first read sets the noise floor at silence, so 0x00FF samples are loud: full opacity.
        View microphone = dialog.getDialog().findViewById(R.id.microphone);
        Phone.await("a loud microphone", () -> microphone.getBackground() != null && microphone.getBackground().getAlpha() == 255);
        // Tapping the microphone ends recording: the dialog closes, FINISH_RECORDING is posted,
        // and the PCM goes to the speech address as an octet stream with cid-1.
        microphone.performClick();

        Phone.await("the dialog to close", () -> activity.getFragmentManager().findFragmentByTag(VoiceInputDialogLegacy.TAG) == null);
        Phone.await("FINISH_RECORDING", () -> VoiceInput.states().contains("FINISH_RECORDING"));
        RemoteServiceStandIn.Call speech = RemoteServiceStandIn.calls("/vsp/v1/speech").get(0);
        assertEquals("cid-1", speech.query.get("cid"));
        assertEquals("application/octet-stream", speech.contentType);
        // At 32 bytes per millisecond, 16000 bytes is at least half a second of audio; a 0xFF
        // second-to-last byte shows the upload reached the loud reads.
        assertTrue(speech.body.length >= 16000);
        assertEquals((byte) 0xFF, speech.body[speech.body.length - 2]);
    }

    @Test
    public void aFailedUploadClosesTheDialogAndPostsFinishedWithErrors() {
        RemoteServiceStandIn.setAnswering(false);
        ShadowAudioRecord.setSource(quietThen(true));
        VoiceInputDialogLegacy dialog = show();
        // The sleep lets recording run before the tap, and the status view is found while the
        // dialog still exists so its last text can be read after it closes.
        Screen.sleep(600);
        TextView status = dialog.getDialog().findViewById(R.id.status_text);
        dialog.getDialog().findViewById(R.id.microphone).performClick();

        Phone.await("the dialog to close", () -> activity.getFragmentManager().findFragmentByTag(VoiceInputDialogLegacy.TAG) == null);
        Phone.await("the error state", () -> VoiceInput.states().contains("FINISHED_RECORDING_WITH_ERRORS"));
        // A failed upload leaves the status at Canceled and posts FINISHED_RECORDING_WITH_ERRORS.
        assertEquals("Canceled", status.getText().toString());
    }
}
