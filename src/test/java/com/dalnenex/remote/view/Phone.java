package com.dalnenex.remote.view;


import com.dalnenex.remote.R;
import com.dalnenex.remote.Screen;
import com.google.android.gms.wearable.WearablePeer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import remoteservice.RemoteServiceStandIn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers for the phone: the remote-service stand-in, a chosen box, and waiting on the main looper. */
public final class Phone {

    private Phone() {
    }

    public static void startService() throws IOException {
        WearablePeer.reset();
        RemoteServiceStandIn.start(RuntimeEnvironment.getApplication().getString(R.string.remote_service_url));
    }

    /** The user picked the living room's box on an earlier start. */
    public static void chooseLivingRoom() {
        com.dalnenex.remote.model.RemoteUserSettings settings = com.dalnenex.remote.RemoteContainer.getInstance().getUserManager().getUserSettings();
        settings.setSetTopBoxDeviceId("stb-living-room");
        settings.setSetTopBoxDeviceKey("key-living-room");
        settings.setSetTopBoxName("Living Room");
    }

    public static ActivityController<RemoteActivity> start() {
        ActivityController<RemoteActivity> controller = Robolectric.buildActivity(RemoteActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Screen.sleep(10);
        }
        throw new AssertionError("waited in vain for " + what);
    }

    /** Starts the phone app with the living room's box chosen, once its knock has enabled the mic. */
    public static RemoteActivity startWithMic() {
        chooseLivingRoom();
        RemoteActivity activity = start().get();
        await("the mic", () -> activity.findViewById(R.id.mic_button).isEnabled());
        return activity;
    }
}
