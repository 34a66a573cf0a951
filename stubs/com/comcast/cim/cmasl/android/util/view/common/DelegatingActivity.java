// Stand-in for the maker's library (not served by any registry): an activity that forwards its lifecycle to its delegates;
// onResume does so, then calls onResumeInternal for the subclass.
package com.comcast.cim.cmasl.android.util.view.common;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class DelegatingActivity extends Activity {
    private final List<ActivityDelegate> delegates = new ArrayList<>();

    public void addDelegate(ActivityDelegate delegate) {
        delegates.add(delegate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (ActivityDelegate delegate : delegates) {
            delegate.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityDelegate delegate : delegates) {
            delegate.onResume();
        }
        onResumeInternal();
    }

    public void onResumeInternal() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ActivityDelegate delegate : delegates) {
            delegate.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityDelegate delegate : delegates) {
            delegate.onStop();
        }
    }
}
