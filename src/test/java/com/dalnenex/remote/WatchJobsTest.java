/*
 * Drives the watch app through Robolectric. Each test resets WearablePeer and reaches the screens
 * grid by answering initialize with initialized. It then clicks, swipes or sends phone replies,
 * and checks views, dialogs, started activities and what reached the peer. The helpers idle the
 * main looper after acting, so posted work has run before assertions read the result.
 */
package com.dalnenex.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.GridViewPager;
import android.view.MotionEvent;
import android.view.animation.BounceInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.WearablePeer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch's jobs, started at the splash as the user starts them, with replies from the stand-in phone. */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {

    /**
     * Set by startGrid so a test can check that the splash is finishing once the grid opens.
     */
    private SplashActivity splash;

    @Before
    public void setUp() {
        WearablePeer.reset();
    }

    /**
     * Delivers a reply under this path to the app. It then idles so the app has handled it before
     * the caller asserts.
     */
    static void reply(String path) {
        WearablePeer.reply(RuntimeEnvironment.getApplication(), path);
        shadowOf(getMainLooper()).idle();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the recorded queue, so a later call sees
        // only activities started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    ScreensGridActivity startGrid() {
        WearablePeer.connect("phone");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        splash = controller.get();
        // Waits for initialize, so the initialized reply answers a request already sent.
        Screen.awaitMessage("initialize");
        reply("initialized");
        ScreensGridActivity grid = follow(splash, ScreensGridActivity.class);
        // The finished splash leaves the screen, as the system would take it down.
        controller.pause().stop().destroy();
        return grid;
    }

    /**
     * A leftward drag across the pager's middle: down at x=250, 150 after 50 ms, up at 40 after
     * 100 ms. That is 210 px in all, and it brings the next column into view.
     */
    static void swipeLeft(View pager) {
        long now = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 40, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    static GridViewPager pager(Activity activity) {
        return activity.findViewById(R.id.grid_view_pager);
    }

    static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null both when no dialog was ever shown and when the latest one is no longer
        // showing.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // Reads the app's message_text view, so only dialogs built with that layout can be read
        // here.
        return ((TextView) dialog.findViewById(R.id.message_text)).getText().toString();
    }

    @Test
    public void initializedOpensTheGridOfVoiceNavAndDpadPages() {
        ScreensGridActivity grid = startGrid();

        assertTrue(splash.isFinishing());
        GridViewPager pager = pager(grid);
        // Row 0 holds three columns: voice, nav and dpad, checked in that order by the swipes
        // below.
        assertEquals(3, pager.getAdapter().getColumnCount(0));
        assertTrue(grid.findViewById(R.id.microphone).isShown());
        swipeLeft(pager);
        assertTrue(grid.findViewById(R.id.dalnenex_button).isShown());
        swipeLeft(pager);
        assertTrue(grid.findViewById(R.id.ok_button).isShown());
        assertEquals(2, pager.getCurrentItem().x);
    }

    @Test
    public void successConfirmsOnTheVoicePageAndBouncesOnTheOthers() {
        ScreensGridActivity grid = startGrid();

        reply("success");
        // On the voice page, success opens ConfirmationActivity. follow also takes that intent off
        // the queue, which the final null check relies on.
        follow(grid, ConfirmationActivity.class);

        swipeLeft(pager(grid));
        // Not idled here. The loop below runs one task at a time and stops once the success view
        // is visible or nothing is left to run.
        WearablePeer.reply(RuntimeEnvironment.getApplication(), "success");
        View success = grid.findViewById(R.id.success);
        while (success.getVisibility() != View.VISIBLE && !shadowOf(getMainLooper()).isIdle()) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, success.getVisibility());
        assertTrue(success.getAnimation().getInterpolator() instanceof BounceInterpolator);
        // Advances the looper clock by one second so delayed work runs; by then the view must be
        // gone.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, success.getVisibility());
        // On the nav page, success only shows the bounce and starts nothing.
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void errorRepliesOpenTheMessageGridOrShowTheirMessage() {
        ScreensGridActivity grid = startGrid();

        reply("notConnected");
        Intent message = shadowOf(grid).getNextStartedActivity();
        assertEquals(MessageGridActivity.class.getName(), message.getComponent().getClassName());
        // The message and action reach the message grid as resource ids in extras; 0 is the
        // default if an extra is missing.
        assertEquals(R.string.error_msg_no_connection, message.getIntExtra(MessageFragment.ARG_KEY_MESSAGE_ID, 0));
        assertEquals(R.string.wifi_on_phone, message.getIntExtra(ActionFragment.ARG_KEY_ACTION_ID, 0));
        assertFalse(grid.isFinishing());

        reply("genericError");
        assertEquals("Something went wrong. Please try again.", dialogText());
        reply("unknownError");
        assertEquals("An unknown error occurred.", dialogText());
        reply("somethingElse");
        // An unrecognised path leaves no dialog showing and starts no activity.
        assertNull(dialogText());
        assertNull(shadowOf(grid).getNextStartedActivity());

        reply("notAuthenticated");
        message = shadowOf(grid).getNextStartedActivity();
        assertEquals(R.string.sign_in_on_phone, message.getIntExtra(ActionFragment.ARG_KEY_ACTION_ID, 0));
        assertEquals(R.drawable.icn_open_on_phone, message.getIntExtra(ActionFragment.ARG_KEY_ICON_ID, 0));
        // Unlike notConnected, notAuthenticated also finishes the grid.
        assertTrue(grid.isFinishing());
    }

    @Test
    public void aPhoneThatLeavesShowsNoHandheldAndOneThatComesDismissesIt() {
        startGrid();

        WearablePeer.disconnect();
        shadowOf(getMainLooper()).idle();
        assertEquals("Can't reach your phone. Make sure it is connected.", dialogText());

        WearablePeer.connect("phone");
        shadowOf(getMainLooper()).idle();
        assertNull(dialogText());
    }

    @Test
    public void navButtonsSendTheirKeys() {
        ScreensGridActivity grid = startGrid();
        swipeLeft(pager(grid));

        grid.findViewById(R.id.dalnenex_button).performClick();
        // Each click must send rTune with the key name as text data; awaitMessage matches path and
        // data together.
        Screen.awaitMessage("rTune", "KEY_MENU");
        grid.findViewById(R.id.last_button).performClick();
        Screen.awaitMessage("rTune", "KEY_PREV");
        grid.findViewById(R.id.exit_button).performClick();
        Screen.awaitMessage("rTune", "KEY_EXIT");
    }

    @Test
    public void dpadButtonsSendTheirKeysOrSayThereIsNoPhone() {
        ScreensGridActivity grid = startGrid();
        // Jumps straight to row 0, column 2, the dpad page, without swiping.
        pager(grid).setCurrentItem(0, 2);
        shadowOf(getMainLooper()).idle();

        int[] buttons = {R.id.up_button, R.id.down_button, R.id.left_button, R.id.right_button, R.id.ok_button};
        String[] keys = {"KEY_UP", "KEY_DOWN", "KEY_LEFT", "KEY_RIGHT", "KEY_ENTER"};
        for (int i = 0; i < buttons.length; i++) {
            grid.findViewById(buttons[i]).performClick();
            Screen.awaitMessage("rTune", keys[i]);
        }

        WearablePeer.disconnect();
        shadowOf(getMainLooper()).idle();
        // The disconnect itself shows the no-handheld dialog. Dismissing it first means the dialog
        // read below comes from the click.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The count taken here proves after the click that nothing more was sent.
        int sent = WearablePeer.getSentMessages().size();
        grid.findViewById(R.id.up_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Can't reach your phone. Make sure it is connected.", dialogText());
        assertEquals(sent, WearablePeer.getSentMessages().size());
    }

    @Test
    public void voicePageRecordsUntilTappedAndPutsTheAudioAtAudio() {
        ShadowAudioRecord.setSource(Screen.steadySound((short) 0x0BB8));
        ScreensGridActivity grid = startGrid();
        ImageButton microphone = grid.findViewById(R.id.microphone);
        TextView status = grid.findViewById(R.id.status_text);
        assertEquals("Tap to start", status.getText().toString());

        microphone.performClick();
        Screen.awaitMessage("sendBeginRecordingState");
        assertEquals("Listening…", status.getText().toString());
        // Real time lets steadySound feed audio; the idle then applies the active background.
        Screen.sleep(700);
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.listening_button_active_bg, shadowOf(microphone.getBackground()).getCreatedFromResId());
        microphone.performClick();

        // The second click stops recording, and the audio arrives as a data item.
        PutDataRequest item = Screen.awaitDataItem(5000);
        assertEquals("/audio", item.getPath());
        byte[] audio = item.getAsset("audioBytes").getData();
        // At least 3200 bytes is 1600 two-byte samples, which steadySound gives in about 100 ms at
        // 16 per millisecond.
        assertTrue(audio.length >= 3200);
        // Samples are stored low byte first: 0x0BB8 becomes 0xB8, then 0x0B.
        assertEquals(0xB8, audio[0] & 0xff);
        assertEquals(0x0B, audio[1]);
        assertEquals("Tap to start", status.getText().toString());
        assertEquals(R.drawable.icn_circle_white, shadowOf(microphone.getBackground()).getCreatedFromResId());
    }

    @Test
    public void ambientModeRestylesTheShownPageAndLeavingItRestoresIt() {
        ScreensGridActivity grid = startGrid();
        ImageButton microphone = grid.findViewById(R.id.microphone);
        // Entering and then leaving ambient on the voice page must leave the mic's normal
        // background and icon in place.
        grid.dispatchEnterAmbient();
        grid.dispatchExitAmbient();
        assertEquals(Arrays.asList(R.drawable.icn_circle_white, R.drawable.icn_mic_dark), Arrays.asList(
                shadowOf(microphone.getBackground()).getCreatedFromResId(),
                shadowOf(microphone.getDrawable()).getCreatedFromResId()));

        swipeLeft(pager(grid));
        ImageButton menu = grid.findViewById(R.id.dalnenex_button);

        grid.dispatchEnterAmbient();
        assertEquals(R.drawable.icn_action_dalnenex_ambient, shadowOf(menu.getDrawable()).getCreatedFromResId());

        grid.dispatchExitAmbient();
        assertEquals(R.drawable.dalnenex_button, shadowOf(menu.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void messageGridActionAsksThePhoneConfirmsAndClosesWhenUnrecoverable() {
        ScreensGridActivity grid = startGrid();
        reply("notAuthenticated");
        MessageGridActivity messageGrid = follow(grid, MessageGridActivity.class);

        TextView text = messageGrid.findViewById(R.id.message_text);
        assertEquals("Please sign in on your phone.", text.getText().toString());
        swipeLeft(pager(messageGrid));
        TextView action = messageGrid.findViewById(R.id.action_text);
        assertEquals("Sign in on phone", action.getText().toString());

        // Tapping the action asks the phone to open the app, finishes the message grid and starts
        // a confirmation.
        messageGrid.findViewById(R.id.image).performClick();
        Screen.awaitMessage("openAppOnPhone");
        assertTrue(messageGrid.isFinishing());
        follow(messageGrid, ConfirmationActivity.class);
    }

    @Test
    public void pageDotsFollowTheSelectedPage() {
        ScreensGridActivity grid = startGrid();
        ViewGroup row = grid.findViewById(R.id.grid_view_pager_indicator);
        assertTrue(row.getChildAt(0).getLayoutParams().width > row.getChildAt(1).getLayoutParams().width);

        swipeLeft(pager(grid));
        assertTrue(row.getChildAt(1).getLayoutParams().width > row.getChildAt(0).getLayoutParams().width);
        // Unselected dots share one width, so columns 0 and 2 match after the swipe.
        assertEquals(row.getChildAt(0).getLayoutParams().width, row.getChildAt(2).getLayoutParams().width);
    }
}
