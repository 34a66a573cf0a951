// Stand-in for the maker's library (not served by any registry): takes part in an activity's lifecycle;
// a delegate overrides the steps it cares about.
package com.comcast.cim.cmasl.android.util.view.common;

import android.os.Bundle;

public interface ActivityDelegate {
    default void onCreate(Bundle savedInstanceState) {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }
}
