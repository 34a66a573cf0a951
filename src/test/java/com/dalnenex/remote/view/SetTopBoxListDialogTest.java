package com.dalnenex.remote.view;

import android.view.KeyEvent;
import android.view.View;

import com.dalnenex.remote.R;
import com.dalnenex.remote.RemoteContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import remoteservice.RemoteServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetTopBoxListDialogTest {

    @Before
    public void setUp() throws Exception {
        Phone.startService();
    }

    @Test
    public void aFailedFetchShowsTheErrorAndATapOnItFetchesAgain() {
        // The refused fetch leaves the error visible and the loading indicator gone.
        RemoteServiceStandIn.setAnswering(false);
        RemoteActivity activity = Phone.start().get();
        SetTopBoxListDialog chooser = PhoneJobsTest.chooser(activity);
        View error = chooser.getDialog().findViewById(R.id.loading_error);
        Phone.await("the loading error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chooser.getDialog().findViewById(R.id.loading_indicator).getVisibility());

        RemoteServiceStandIn.setAnswering(true);
        // Tapping the error fetches again; the two boxes fill the list, the error hides and the
        // body shows.
        error.performClick();
        assertEquals(2, PhoneJobsTest.listOf(chooser).getAdapter().getCount());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, chooser.getDialog().findViewById(R.id.body_container).getVisibility());
    }

    @Test
    public void backWithNoBoxListedSendsTheTaskBack() {
        RemoteServiceStandIn.removeAllBoxes();
        RemoteActivity activity = Phone.start().get();
        SetTopBoxListDialog chooser = PhoneJobsTest.chooser(activity);
        View noBoxes = chooser.getDialog().findViewById(R.id.no_set_top_boxes_layout);
        Phone.await("the no-boxes view", () -> noBoxes.getVisibility() == View.VISIBLE);

        // Unlike back on a filled list, which stores the first box, back here moves the task back,
        // stores no key and closes the chooser.
        chooser.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertNull(RemoteContainer.getInstance().getUserManager().getUserSettings().getSetTopBoxDeviceKey());
        Phone.await("the chooser to close", () -> PhoneJobsTest.chooser(activity) == null);
    }
}
