// Stand-in for the wearable support library's ConfirmationActivity (not served by any registry): shows a
// confirmation for a moment, then finishes.
package android.support.wearable.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {
    static final long DISPLAY_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView confirmation = new TextView(this);
        confirmation.setText("\u2713 Done");
        confirmation.setTextSize(24);
        confirmation.setTextColor(Color.WHITE);
        confirmation.setBackgroundColor(Color.rgb(0, 128, 0));
        confirmation.setGravity(Gravity.CENTER);
        setContentView(confirmation);
        confirmation.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, DISPLAY_MILLIS);
    }
}
