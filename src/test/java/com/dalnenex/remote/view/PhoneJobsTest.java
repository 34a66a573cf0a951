package com.dalnenex.remote.view;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnenex.remote.R;
import com.dalnenex.remote.RemoteContainer;
import com.dalnenex.remote.model.RemoteUserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import remoteservice.RemoteServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

    @Before
    public void setUp() throws Exception {
        Phone.startService();
    }

    static SetTopBoxListDialog chooser(RemoteActivity activity) {
        return (SetTopBoxListDialog) activity.getFragmentManager().findFragmentByTag("SetTopBoxListDialog");
    }

    static ListView listOf(final SetTopBoxListDialog chooser) {
        final ListView list = chooser.getDialog().findViewById(R.id.stb_list);
        Phone.await("the box list", () -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void tabsAndPagerFollowEachOtherAndTheMainButtonsSendTheirKeys() {
        Phone.chooseLivingRoom();
        RemoteActivity activity = Phone.start().get();
        ActionBar actionBar = activity.getActionBar();
        ViewPager pager = activity.findViewById(R.id.fragment_pager);

        assertEquals(3, actionBar.getTabCount());
        assertEquals("Number pad", actionBar.getTabAt(1).getText().toString());
        assertEquals("Living Room", ((TextView) actionBar.getCustomView().findViewById(R.id.title)).getText().toString());
        actionBar.selectTab(actionBar.getTabAt(2));
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, actionBar.getSelectedNavigationIndex());

        activity.findViewById(R.id.dalnenex_button).performClick();
        activity.findViewById(R.id.exit_button).performClick();
        activity.findViewById(R.id.last_button).performClick();
        Phone.await("three key presses", () -> RemoteServiceStandIn.keyPresses("key-living-room").size() == 3);
        assertTrue(RemoteServiceStandIn.keyPresses("key-living-room").containsAll(Arrays.asList("KEY_MENU", "KEY_EXIT", "KEY_PREV")));
    }

    @Test
    public void withNoBoxChosenTheChooserListsTheRtxBoxesAndAPickIsStoredAndKnocks() {
        RemoteActivity activity = Phone.start().get();
        SetTopBoxListDialog chooser = chooser(activity);
        assertFalse(chooser.isCancelable());

        ListView list = listOf(chooser);
        ListAdapter boxes = list.getAdapter();
        assertEquals(2, boxes.getCount());
        assertEquals("Living Room", boxes.getItem(0).toString());
        assertEquals("Bedroom", boxes.getItem(1).toString());
        assertEquals(View.VISIBLE, chooser.getDialog().findViewById(R.id.other_tvs_button).getVisibility());

        list.performItemClick(boxes.getView(1, null, list), 1, 1);
        RemoteUserSettings settings = RemoteContainer.getInstance().getUserManager().getUserSettings();
        assertEquals("stb-bedroom", settings.getSetTopBoxDeviceId());
        assertEquals("key-bedroom", settings.getSetTopBoxDeviceKey());
        assertEquals("Bedroom", ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        Phone.await("a knock for the bedroom", () -> !RemoteServiceStandIn.calls("/remote/v1/knockknock").isEmpty());
        assertEquals("key-bedroom", RemoteServiceStandIn.calls("/remote/v1/knockknock").get(0).query.get("deviceKey"));
        Phone.await("the chooser to close", () -> chooser(activity) == null);
    }

    @Test
    public void anEmptyAccountOffersSearchAgainAndBackPicksTheFirstBox() throws Exception {
        RemoteServiceStandIn.removeAllBoxes();
        RemoteActivity activity = Phone.start().get();
        SetTopBoxListDialog chooser = chooser(activity);
        View noBoxes = chooser.getDialog().findViewById(R.id.no_set_top_boxes_layout);
        Phone.await("the no-boxes view", () -> noBoxes.getVisibility() == View.VISIBLE);

        RemoteServiceStandIn.reset();
        chooser.getDialog().findViewById(R.id.search_again_button).performClick();
        listOf(chooser);
        assertEquals(View.GONE, noBoxes.getVisibility());

        chooser.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("stb-living-room", RemoteContainer.getInstance().getUserManager().getUserSettings().getSetTopBoxDeviceId());
    }
}
