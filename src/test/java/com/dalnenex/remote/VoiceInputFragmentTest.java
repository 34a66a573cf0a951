/*
 * Times how long a recording started from the voice page runs before it ends by itself. Timing
 * runs from the tap to the first data item the peer receives, under a loud and a quiet steady
 * microphone.
 */
package com.dalnenex.remote;

import android.widget.TextView;

import com.google.android.gms.wearable.WearablePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The voice page stops by itself after eight seconds, or after quiet once two seconds have passed. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputFragmentTest {

    private long recordUntilItStops(short level) {
        // This class has no @Before, so each run clears the peer itself before startGrid connects
        // it again.
        WearablePeer.reset();
        ShadowAudioRecord.setSource(Screen.steadySound(level));
        ScreensGridActivity grid = new WatchJobsTest().startGrid();
        long start = System.currentTimeMillis();
        grid.findViewById(R.id.microphone).performClick();
        Screen.awaitDataItem(20000);
        assertEquals("Tap to start", ((TextView) grid.findViewById(R.id.status_text)).getText().toString());
        return System.currentTimeMillis() - start;
    }

    @Test
    public void speechGoesOnForEightSecondsAtMost() {
        long took = recordUntilItStops((short) 3000);
        // With level 3000 the eight-second limit is expected to end it. 7800 ms allows slack below
        // 8000, and 15000 bounds a stalled run.
        assertTrue("stopped after " + took, took >= 7800 && took < 15000);
    }

    @Test
    public void quietEndsTheRecordingAfterTwoSeconds() {
        long took = recordUntilItStops((short) 100);
        assertTrue("stopped after " + took, took >= 2000 && took < 7000);
    }
}
