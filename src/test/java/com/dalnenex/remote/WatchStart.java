/*
 * Runs the watch app from its launcher intent with a session scripted by system properties. It
 * prints what the shown screen displays, what the peer received and any audio data items, then
 * saves a PNG of the screen. Replies and steps are applied in order, and the main looper is idled
 * after each. An activity started in answer to a reply becomes the shown one.
 */
package com.dalnenex.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.wearable.activity.WearableActivity;

import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.WearablePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the watch app as a tap on its icon would, with the stand-in phone connected:
 * mvn test -Dtest=WatchStart
 * Options: -Dwatch.phone=none starts it with no phone; -Dwatch.replies=initialized,success has the phone
 * send those replies in turn; -Dwatch.steps=swipe,up_button,ambient,awake then swipes, taps views by id name,
 * enters ambient mode on the screen that is shown or leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w300dp-h300dp")
public class WatchStart {

    /**
     * The activity treated as on screen, and its controller, kept so show can tear it down once a
     * newer one replaces it.
     */
    private Activity shown;
    private ActivityController<? extends Activity> shownController;

    @Test
    public void start() throws Exception {
        WearablePeer.reset();
        ShadowAudioRecord.setSource(Screen.steadySound((short) 3000));
        if (!"none".equals(System.getProperty("watch.phone"))) {
            WearablePeer.connect("phone");
        }

        Context context = RuntimeEnvironment.getApplication();
        show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Without a phone the splash sends nothing, so waiting then would only time out.
        if (WearablePeer.getSentMessages().isEmpty() && !"none".equals(System.getProperty("watch.phone"))) {
            Screen.awaitMessage(RemoteWearableMessageHandler.MESSAGE_PATH_INITIALIZE);
        }
        for (String reply : list("watch.replies")) {
            System.out.println("=== the phone replies " + reply);
            WearablePeer.reply(context, reply);
            shadowOf(getMainLooper()).idle();
            // Only replies are checked for a started activity; a step that starts one leaves shown
            // unchanged.
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null) {
                show(next);
            }
        }
        for (String step : list("watch.steps")) {
            System.out.println("=== step: " + step);
            if (step.equals("swipe")) {
                WatchJobsTest.swipeLeft(shown.findViewById(R.id.grid_view_pager));
            } else if (step.equals("ambient")) {
                ((WearableActivity) shown).dispatchEnterAmbient();
            } else if (step.equals("awake")) {
                ((WearableActivity) shown).dispatchExitAmbient();
            } else {
                // Any other step is a view id name looked up at run time. The 1500 ms real-time
                // sleep lets work the click started, such as recording, go on before the idle.
                shown.findViewById(context.getResources().getIdentifier(step, "id", context.getPackageName())).performClick();
                Screen.sleep(1500);
            }
            shadowOf(getMainLooper()).idle();
        }
        Screen.sleep(200);
        shadowOf(getMainLooper()).idle();

        System.out.println("=== " + shown.getClass().getSimpleName() + " shows:");
        System.out.print(Screen.describe(shown.getWindow().getDecorView()));
        System.out.println("=== the phone received: " + Screen.sentPaths());
        for (PutDataRequest item : WearablePeer.getDataItems()) {
            System.out.println("=== and a data item at " + item.getPath() + " with "
                    + item.getAsset("audioBytes").getData().length + " bytes of audio");
        }
        System.out.println("=== screen saved to " + Screen.savePng(shown, "watch-start"));
    }

    private static String[] list(String property) {
        // An empty string split on commas would give one empty entry, so an unset or empty
        // property yields none. "swipe,ok_button" yields two.
        String value = System.getProperty(property, "");
        return value.isEmpty() ? new String[0] : value.split(",");
    }

    /** Starts the activity the intent names, as the system would, and shows it. */
    private void show(Intent intent) throws Exception {
        // buildActivity needs a class, so the intent is resolved to the activity it names.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(target.activityInfo.name);
        ActivityController<? extends Activity> previous = shownController;
        shownController = Robolectric.buildActivity(activityClass, intent).setup();
        shown = shownController.get();
        // A previous activity that is not finishing stays alive behind the new one, as the grid
        // does when notConnected opens the message grid.
        if (previous != null && previous.get().isFinishing()) {
            previous.pause().stop().destroy();
        }
        shadowOf(getMainLooper()).idle();
    }
}
