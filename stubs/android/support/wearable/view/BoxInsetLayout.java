// Stand-in for the wearable support library's BoxInsetLayout (not served by any registry): a FrameLayout
// that knows whether the screen is round.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BoxInsetLayout extends FrameLayout {
    public BoxInsetLayout(Context context) {
        super(context);
    }

    public BoxInsetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRound() {
        return getResources().getConfiguration().isScreenRound();
    }
}
