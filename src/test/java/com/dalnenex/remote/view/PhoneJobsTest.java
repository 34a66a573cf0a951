package com.dalnenex.remote.view;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnenex.remote.R;
import com.dalnenex.remote.RemoteContainer;
import com.dalnenex.remote.Screen;
import com.dalnenex.remote.model.RemoteUserSettings;
import com.dalnenex.remote.view.settings.RemotePreferenceActivity;
import com.dalnenex.remote.view.settings.RemoteVoiceHelpActivity;
import com.dalnenex.remote.view.voiceinput.VoiceInputDialog;
import com.google.android.gms.wearable.WearablePeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import remoteservice.RemoteServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

    @Before
    public void setUp() throws Exception {
        Phone.startService();
    }

    /**
     * Finds the chooser by its fragment tag and gives null when it was dismissed or never shown,
     * which several tests use to wait for it to close or reopen.
     */
    static SetTopBoxListDialog chooser(RemoteActivity activity) {
        return (SetTopBoxListDialog) activity.getFragmentManager().findFragmentByTag("SetTopBoxListDialog");
    }

    /**
     * The chooser's list gets its adapter only after the box list arrives, so this waits for a
     * non-null adapter before returning the list; SetTopBoxListDialogTest relies on this too.
     */
    static ListView listOf(final SetTopBoxListDialog chooser) {
        final ListView list = chooser.getDialog().findViewById(R.id.stb_list);
        Phone.await("the box list", () -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void tabsAndPagerFollowEachOtherAndTheMainButtonsSendTheirKeys() {
        // With the living room's box stored before start, the activity opens on the controls and
        // its title shows Living Room.
        Phone.chooseLivingRoom();
        ActivityController<RemoteActivity> controller = Phone.start();
        RemoteActivity activity = controller.get();
        ActionBar actionBar = activity.getActionBar();
        ViewPager pager = activity.findViewById(R.id.fragment_pager);

        // Three tabs, the second titled Number pad; selecting tab 2 moves the pager, and moving
        // the pager to 1 selects tab 1, so the link is checked in both directions.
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

        // A rotation keeps the page and its tab.
        controller.recreate();
        // Idling the main looper lets the recreated activity restore its pager before the page and
        // the selected tab are read.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.fragment_pager)).getCurrentItem());
        assertEquals(1, controller.get().getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void withNoBoxChosenTheChooserListsTheRtxBoxesAndAPickIsStoredAndKnocks() {
        // With no box stored, the chooser opens on start and is not cancelable.
        RemoteActivity activity = Phone.start().get();
        SetTopBoxListDialog chooser = chooser(activity);
        assertFalse(chooser.isCancelable());

        ListView list = listOf(chooser);
        ListAdapter boxes = list.getAdapter();
        assertEquals(2, boxes.getCount());
        assertEquals("Living Room", boxes.getItem(0).toString());
        assertEquals("Bedroom", boxes.getItem(1).toString());
        assertEquals(View.VISIBLE, chooser.getDialog().findViewById(R.id.other_tvs_button).getVisibility());

        // Tapping position 1 picks the bedroom: its device id and key are stored, the title
        // follows, a knock-knock call carries key-bedroom as deviceKey, and the chooser closes.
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
        // With every box removed, the chooser shows its no-boxes view once the fetch returns.
        RemoteServiceStandIn.removeAllBoxes();
        RemoteActivity activity = Phone.start().get();
        SetTopBoxListDialog chooser = chooser(activity);
        View noBoxes = chooser.getDialog().findViewById(R.id.no_set_top_boxes_layout);
        Phone.await("the no-boxes view", () -> noBoxes.getVisibility() == View.VISIBLE);

        RemoteServiceStandIn.reset();
        chooser.getDialog().findViewById(R.id.search_again_button).performClick();
        listOf(chooser);
        assertEquals(View.GONE, noBoxes.getVisibility());

        // Back on a list that has boxes stores the first box, the living room, instead of leaving
        // nothing chosen.
        chooser.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("stb-living-room", RemoteContainer.getInstance().getUserManager().getUserSettings().getSetTopBoxDeviceId());
    }

    /**
     * Used with Phone.await to watch the title change after a refetch.
     */
    static TextView title(RemoteActivity activity) {
        return activity.getActionBar().getCustomView().findViewById(R.id.title);
    }

    /**
     * A pause and resume is how these tests make the activity check its timers again; the idle
     * runs whatever the resume posted to the main looper.
     */
    static void resume(ActivityController<RemoteActivity> controller) {
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Gives a wall-clock time the given number of minutes back; for example, 16 gives now minus
     * 960000 ms, and the product becomes long at the 1000L factor.
     */
    static long minutesAgo(int minutes) {
        return System.currentTimeMillis() - minutes * 60 * 1000L;
    }

    @Test
    public void theBoxListIsFetchedAtMostEveryFifteenMinutesAndFollowsRenamedAndGoneBoxes() throws Exception {
        Phone.chooseLivingRoom();
        ActivityController<RemoteActivity> controller = Phone.start();
        RemoteActivity activity = controller.get();
        // The fetch on start sets lastSetTopBoxListUpdateTime, which the test then moves back to
        // control when the next fetch is due.
        Phone.await("the first fetch", () -> activity.lastSetTopBoxListUpdateTime > 0);

        RemoteServiceStandIn.renameBox("stb-living-room", "Den");
        activity.lastSetTopBoxListUpdateTime = minutesAgo(14);
        resume(controller);
        assertEquals(1, RemoteServiceStandIn.calls("/remote/v1/settopboxes").size());

        // Sixteen minutes back is past the limit, so the resume fetches again; the renamed box
        // updates the title and the stored name, and the chooser stays closed.
        activity.lastSetTopBoxListUpdateTime = minutesAgo(16);
        resume(controller);
        Phone.await("the renamed title", () -> title(activity).getText().toString().equals("Den"));
        assertEquals("Den", RemoteContainer.getInstance().getUserManager().getUserSettings().getSetTopBoxName());
        assertEquals(null, chooser(activity));

        // With the stored name cleared, the next due fetch writes it back from the list.
        RemoteContainer.getInstance().getUserManager().getUserSettings().setSetTopBoxName(null);
        activity.lastSetTopBoxListUpdateTime = minutesAgo(16);
        resume(controller);
        Phone.await("the stored name again", () -> "Den".equals(RemoteContainer.getInstance().getUserManager().getUserSettings().getSetTopBoxName()));

        // Once the stored box no longer appears in the fetched list, the chooser opens again.
        RemoteServiceStandIn.removeBox("stb-living-room");
        activity.lastSetTopBoxListUpdateTime = minutesAgo(16);
        resume(controller);
        Phone.await("the chooser", () -> chooser(activity) != null);
    }

    @Test
    public void knockKnockEnablesTheMicOnlyOnSuccessRetriesAfterAFailureAndWaitsFiveMinutes() {
        Phone.chooseLivingRoom();
        RemoteServiceStandIn.setAnswering(false);
        ActivityController<RemoteActivity> controller = Phone.start();
        RemoteActivity activity = controller.get();
        View mic = activity.findViewById(R.id.mic_button);
        Phone.await("a failed knock", () -> RemoteServiceStandIn.calls("/remote/v1/knockknock").size() == 1);
        // Idling first lets the failed knock's result reach the mic before the mic is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(mic.isEnabled());

        // After a failed knock, the next resume knocks again without waiting five minutes; the
        // success enables the mic, and the count of two shows exactly one retry.
        RemoteServiceStandIn.setAnswering(true);
        resume(controller);
        Phone.await("the mic", mic::isEnabled);
        assertEquals(2, RemoteServiceStandIn.calls("/remote/v1/knockknock").size());

        // Four minutes since the last knock is too soon and six is past the wait, so the expected
        // total of three leaves room for only the second of these resumes to knock.
        activity.lastKnockKnockTime = minutesAgo(4);
        resume(controller);
        activity.lastKnockKnockTime = minutesAgo(6);
        resume(controller);
        Phone.await("a knock after five minutes", () -> RemoteServiceStandIn.calls("/remote/v1/knockknock").size() == 3);
    }

    @Test
    public void theMicOpensVoiceInputWhichPostsItsStatesAndTheRecognizedText() {
        // Phone.startWithMic starts the activity ready for voice input; the mic opens
        // VoiceInputDialog, which posts BEGIN_RECORDING to the state address.
        RemoteActivity activity = Phone.startWithMic();
        activity.findViewById(R.id.mic_button).performClick();
        shadowOf(getMainLooper()).idle();
        VoiceInputDialog dialog = (VoiceInputDialog) activity.getFragmentManager().findFragmentByTag(VoiceInputDialog.TAG);
        Phone.await("BEGIN_RECORDING", () -> VoiceInput.states().contains("BEGIN_RECORDING"));

        // The shadow recognizer's callbacks drive the dialog: ready for speech shows Listening…,
        // and end of speech shows Processing… and posts FINISH_RECORDING.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        TextView status = dialog.getDialog().findViewById(R.id.status_text);
        assertEquals("Listening…", status.getText().toString());
        recognizer.triggerOnEndOfSpeech();
        assertEquals("Processing…", status.getText().toString());
        Phone.await("FINISH_RECORDING", () -> VoiceInput.states().contains("FINISH_RECORDING"));

        // A result closes the dialog and destroys the recognizer. The recognized text goes to the
        // speech address as the body, with the same cid as the state posts and the container's
        // user agent.
        recognizer.triggerOnResults(VoiceInput.results("watch the news"));
        Phone.await("the dialog to close", () -> activity.getFragmentManager().findFragmentByTag(VoiceInputDialog.TAG) == null);
        assertTrue(recognizer.isDestroyed());
        RemoteServiceStandIn.Call speech = RemoteServiceStandIn.calls("/vsp/v1/speech").get(0);
        assertEquals("watch the news", new String(speech.body));
        assertEquals(RemoteServiceStandIn.calls("/vsp/v1/state").get(0).query.get("cid"), speech.query.get("cid"));
        assertEquals(RemoteContainer.getInstance().getUserAgent().getValue(), speech.userAgent);
    }

    @Test
    public void withoutAConnectionTheMicSaysSoAndTheInfoButtonOpensVoiceHelp() {
        RemoteActivity activity = Phone.startWithMic();
        // The current network info is saved so it can be restored after the test sets null to
        // stand for no connection.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, the mic shows a toast and opens no dialog.
        activity.findViewById(R.id.mic_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(null, activity.getFragmentManager().findFragmentByTag(VoiceInputDialog.TAG));
        assertEquals("Your phone is not connected to the internet.", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.mic_button).performClick();
        shadowOf(getMainLooper()).idle();
        VoiceInputDialog dialog = (VoiceInputDialog) activity.getFragmentManager().findFragmentByTag(VoiceInputDialog.TAG);
        // The dialog's info button starts RemoteVoiceHelpActivity and dismisses the dialog.
        dialog.getDialog().findViewById(R.id.info_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(RemoteVoiceHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, activity.getFragmentManager().findFragmentByTag(VoiceInputDialog.TAG));
    }

    @Test
    public void theOptionsMenuOpensVoiceHelpSettingsAndWearHelpWhileAWatchIsConnected() {
        Phone.chooseLivingRoom();
        // Marking the watch guide as seen keeps a connecting watch from opening it by itself, so
        // the dialog found at the end can only come from the menu item.
        RemoteContainer.getInstance().getUserManager().getUserSettings().setHasSeenWearFirstTimeExperience(true);
        ActivityController<RemoteActivity> controller = Phone.start();
        RemoteActivity activity = controller.get();
        // The wear help item is hidden while no watch is connected; onPrepareOptionsMenu is called
        // by hand to refresh its visibility.
        Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_item_wear_help).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_item_help);
        assertEquals(RemoteVoiceHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_item_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemotePreferenceActivity.class.getName(), settings.getComponent().getClassName());
        // The captured settings intent is used to build a real RemotePreferenceActivity; the
        // intent carries the settings layout in layoutResIdKey, and the built screen shows the
        // Remote tips entry.
        RemotePreferenceActivity preferences = Robolectric.buildActivity(RemotePreferenceActivity.class, settings).setup().get();
        assertEquals(R.layout.settings, settings.getIntExtra("layoutResIdKey", 0));
        assertTrue(Screen.describe(preferences.getWindow().getDecorView()).contains("Remote tips"));

        WearablePeer.connect("watch");
        shadowOf(getMainLooper()).idle();
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_item_wear_help).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_item_wear_help);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("WearableFTEDialog") != null);
    }

    @Test
    public void theWearGuideOpensOnceAWatchIsConnectedShowsFivePagesAndIsSeenOnce() {
        Phone.chooseLivingRoom();
        ActivityController<RemoteActivity> controller = Phone.start();
        RemoteActivity activity = controller.get();
        // No guide shows before a watch connects; connecting one opens it without any tap.
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("WearableFTEDialog"));

        WearablePeer.connect("watch");
        Phone.await("the wear guide", () -> activity.getFragmentManager().findFragmentByTag("WearableFTEDialog") != null);
        WearableFTEDialog guide = (WearableFTEDialog) activity.getFragmentManager().findFragmentByTag("WearableFTEDialog");
        ViewPager pages = guide.getDialog().findViewById(R.id.pager);
        ViewGroup dots = guide.getDialog().findViewById(R.id.indicator);
        // Five pages with one indicator dot each; the selected dot follows the pager from page 0
        // to page 3.
        assertEquals(5, pages.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        assertTrue(Screen.describe(pages).contains("Watch detected"));
        pages.setCurrentItem(3);
        assertTrue(dots.getChildAt(3).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        // Dismissing the guide stores that it was seen, so a later resume with the watch still
        // connected does not show it again.
        guide.dismiss();
        shadowOf(getMainLooper()).idle();
        assertTrue(RemoteContainer.getInstance().getUserManager().getUserSettings().getHasSeenWearFirstTimeExperience());
        resume(controller);
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("WearableFTEDialog"));
    }

    @Test
    public void theWearGuideFollowsTheChooserWhenAWatchIsConnected() {
        // The watch connects before start while no box is stored, so the chooser comes first and
        // the guide appears only after a box is picked.
        WearablePeer.connect("watch");
        RemoteActivity activity = Phone.start().get();
        ListView list = listOf(chooser(activity));
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("WearableFTEDialog"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Phone.await("the wear guide", () -> activity.getFragmentManager().findFragmentByTag("WearableFTEDialog") != null);
    }

    @Test
    public void everyControlTabSendsItsKeysAndAFailedSendSaysSo() {
        Phone.chooseLivingRoom();
        RemoteActivity activity = Phone.start().get();
        ViewPager pager = activity.findViewById(R.id.fragment_pager);
        // Keys are found by their view tag across the pager's pages. Each setCurrentItem is
        // followed by an idle so the new page is ready before its key is looked up, and the four
        // sends may arrive in any order.
        pager.findViewWithTag("KEY_UP").performClick();
        pager.findViewWithTag("KEY_ENTER").performClick();
        pager.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        pager.findViewWithTag("KEY_7").performClick();
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        pager.findViewWithTag("KEY_PLAY_PAUSE").performClick();
        Phone.await("four keys", () -> RemoteServiceStandIn.keyPresses("key-living-room").size() == 4);
        assertTrue(RemoteServiceStandIn.keyPresses("key-living-room").containsAll(Arrays.asList("KEY_UP", "KEY_ENTER", "KEY_7", "KEY_PLAY_PAUSE")));

        RemoteServiceStandIn.setAnswering(false);
        pager.findViewWithTag("KEY_FAST_FORWARD").performClick();
        Phone.await("the rtune error", () -> "The key could not be sent to your TV box.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNetworkChangeKnocksWhenTheLastKnockIsOldAndStopCancelsWhatIsInFlight() {
        Phone.chooseLivingRoom();
        ActivityController<RemoteActivity> controller = Phone.start();
        RemoteActivity activity = controller.get();
        // Right after the first knock, a connectivity broadcast adds no call; once the last knock
        // is moved six minutes back, the same broadcast knocks again.
        Phone.await("the first knock", () -> activity.lastKnockKnockTime > 0);
        Intent networkChange = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.sendBroadcast(networkChange);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, RemoteServiceStandIn.calls("/remote/v1/knockknock").size());
        activity.lastKnockKnockTime = minutesAgo(6);
        activity.sendBroadcast(networkChange);
        Phone.await("a second knock", () -> RemoteServiceStandIn.calls("/remote/v1/knockknock").size() == 2);

        RemoteServiceStandIn.setAnswering(false);
        activity.findViewById(R.id.exit_button).performClick();
        ((ViewPager) activity.findViewById(R.id.fragment_pager)).findViewWithTag("KEY_UP").performClick();
        controller.pause().stop();
        Phone.await("both sends to fail", () -> RemoteServiceStandIn.calls("/remote/v1/rtune").size() == 2);
        // The short sleep gives the failed sends time to post any result before the idle would run
        // it.
        Screen.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
