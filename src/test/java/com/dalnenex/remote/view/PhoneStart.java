package com.dalnenex.remote.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import com.dalnenex.remote.Screen;
import com.google.android.gms.wearable.WearablePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import remoteservice.RemoteServiceStandIn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the phone app as a tap on its icon would, with the remote-service stand-in running:
 * mvn test -Dtest=PhoneStart
 * Options: -Dphone.watch=connected connects the stand-in watch; -Dphone.box=chosen starts it with the living room's box chosen on an earlier start;
 * -Dphone.steps=pick:1,exit_button,tag:KEY_UP,menu:menu_item_help then picks the second box of the chooser,
 * taps views by id name or by key tag, or chooses an options menu item by id name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneStart {

    @Test
    public void start() throws Exception {
        Phone.startService();
        // Both options from system properties are applied before the activity is built.
        if ("connected".equals(System.getProperty("phone.watch"))) {
            WearablePeer.connect("watch");
        }
        if ("chosen".equals(System.getProperty("phone.box"))) {
            Phone.chooseLivingRoom();
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        Activity activity = null;
        // Of the package's launcher activities, only the one named RemoteActivity is built, with
        // the launch intent pointed at it by class name.
        for (ResolveInfo launcher : context.getPackageManager().queryIntentActivities(launch, 0)) {
            if (launcher.activityInfo.name.equals(RemoteActivity.class.getName())) {
                launch.setClassName(context, launcher.activityInfo.name);
                activity = Robolectric.buildActivity(RemoteActivity.class, launch).setup().get();
            }
        }
        // Half a second of wall time plus an idle lets start-up calls answer and their results run
        // on the main looper before any step.
        Screen.sleep(500);
        shadowOf(getMainLooper()).idle();

        // An empty property means no steps, since splitting an empty string would give one empty
        // step.
        String steps = System.getProperty("phone.steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
            System.out.println("=== step: " + step);
            View root = topWindow(activity);
            if (step.startsWith("pick:")) {
                ListView list = root.findViewById(context.getResources().getIdentifier("stb_list", "id", context.getPackageName()));
                // For example, pick:1 parses to 1, the second row, used as both the position and
                // the id of the click.
                int position = Integer.parseInt(step.substring(5));
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            } else if (step.startsWith("menu:")) {
                // After menu: comes a menu item id name, resolved through the package resources.
                shadowOf(activity).clickMenuItem(context.getResources().getIdentifier(step.substring(5), "id", context.getPackageName()));
            } else if (step.startsWith("tag:")) {
                root.findViewWithTag(step.substring(4)).performClick();
            } else {
                // Any other step is a view id name, for example exit_button.
                root.findViewById(context.getResources().getIdentifier(step, "id", context.getPackageName())).performClick();
            }
            Screen.sleep(500);
            shadowOf(getMainLooper()).idle();
        }

        System.out.println("=== " + activity.getClass().getSimpleName() + " shows, under the title \""
                + ((android.widget.TextView) activity.getActionBar().getCustomView()).getText() + "\":");
        System.out.print(Screen.describe(topWindow(activity)));
        // Started intents are taken one at a time until getNextStartedActivity returns null.
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null; started = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("=== it opened " + started.getComponent().getShortClassName());
        }
        System.out.println("=== the remote service got: ");
        for (String path : new String[] {"/remote/v1/settopboxes", "/remote/v1/knockknock", "/remote/v1/rtune", "/vsp/v1/state"}) {
            for (RemoteServiceStandIn.Call call : RemoteServiceStandIn.calls(path)) {
                System.out.println("    " + path + " " + call.query);
            }
        }
        System.out.println("=== screen saved to " + Screen.savePng(activity, "phone-start"));
    }

    /** The window on top: a dialog fragment's when one shows, else the activity's. */
    private static View topWindow(Activity activity) {
        View top = activity.getWindow().getDecorView();
        // Fragments are visited in the manager's order, so the last showing dialog wins over the
        // activity and any earlier dialog.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    top = dialog.getWindow().getDecorView();
                }
            }
        }
        return top;
    }
}
