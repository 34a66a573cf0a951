package com.dalnenex.remote.view;

import android.app.Activity;
import android.view.View;

import com.dalnenex.remote.R;

/**
 * Switches a screen between its loading indicator, its content (body_container) and its error view.
 * onStart asks the ReadyListener to load, once until the delegate is stopped or reset; a tap on the
 * error view loads again.
 */
public class LoadingViewDelegate {

    public interface ReadyListener {
        void onReady();
    }

    private final View loadingIndicator;
    private final View content;
    private final View errorView;
    private final ReadyListener readyListener;
    private boolean started;

    public LoadingViewDelegate(Activity activity, View view, ReadyListener readyListener) {
        this.loadingIndicator = view.findViewById(R.id.loading_indicator);
        this.content = view.findViewById(R.id.body_container);
        this.errorView = view.findViewById(R.id.loading_error);
        this.readyListener = readyListener;
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStop();
                reset();
                onStart();
            }
        });
    }

    public void onStart() {
        if (!started) {
            started = true;
            readyListener.onReady();
        }
    }

    public void onStop() {
        started = false;
    }

    /** Back to no view shown, so that the next onStart loads again. */
    public void reset() {
        started = false;
        loadingIndicator.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    public void onLoadingStarted() {
        loadingIndicator.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    public void onLoadingFinished() {
        loadingIndicator.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    public void onError() {
        loadingIndicator.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }
}
