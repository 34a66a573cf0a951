package com.dalnenex.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.wearable.WearablePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the watch app as a tap on its icon would, with the stand-in phone connected:
 * mvn test -Dtest=WatchStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w280dp-h280dp")
public class WatchStart {

    @Test
    public void start() throws Exception {
        WearablePeer.reset();
        WearablePeer.connect("phone");

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(launcherClass, launch).setup().get();
        shadowOf(getMainLooper()).idle();
        Screen.awaitMessage(RemoteWearableMessageHandler.MESSAGE_PATH_INITIALIZE);

        System.out.println("=== " + launcherClass.getSimpleName() + " shows:");
        System.out.print(Screen.describe(activity.getWindow().getDecorView()));
        System.out.println("=== the phone received: " + Screen.sentPaths());
        System.out.println("=== screen saved to " + Screen.savePng(activity, "watch-start"));
    }
}
