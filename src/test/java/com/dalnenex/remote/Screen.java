package com.dalnenex.remote;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.WearablePeer;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: run the main looper, wait for the stand-in peer, and show what a screen shows. */
public final class Screen {

    private Screen() {
    }

    /** Runs the main looper until the stand-in peer has received a message with this path. */
    public static MessageEvent awaitMessage(String path) {
        return awaitMessage(path, null);
    }

    /** The same, for a message with this path and, unless null, this text as its data. */
    public static MessageEvent awaitMessage(String path, String data) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            for (MessageEvent event : WearablePeer.getSentMessages()) {
                if (event.getPath().equals(path) && (data == null || data.equals(new String(event.getData())))) {
                    return event;
                }
            }
            sleep(10);
        }
        throw new AssertionError("the peer got no " + path + " " + data + ", only " + WearablePeer.getSentMessages());
    }

    /** Runs the main looper until the stand-in peer holds a data item, and gives the first. */
    public static PutDataRequest awaitDataItem(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (!WearablePeer.getDataItems().isEmpty()) {
                shadowOf(getMainLooper()).idle();
                return WearablePeer.getDataItems().get(0);
            }
            sleep(10);
        }
        throw new AssertionError("the peer got no data item");
    }

    /** A microphone that hears one sample value over and over, in real time at 16 kHz. */
    public static ShadowAudioRecord.AudioRecordSource steadySound(final short sample) {
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = sample;
                }
                sleep(Math.max(1, sizeInShorts / 16));
                return sizeInShorts;
            }
        };
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts and images of the visible views, one a line, indented by depth. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, 0, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = "\"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView) {
            text = "[" + (view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId())
                    : view.getContentDescription()) + "]";
        }
        if (text != null) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(' ').append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Draws the activity's window, and a dialog showing over it, into a PNG. */
    public static File savePng(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f, (bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static List<String> sentPaths() {
        List<String> paths = new ArrayList<>();
        for (MessageEvent event : WearablePeer.getSentMessages()) {
            paths.add(event.toString());
        }
        return paths;
    }
}
