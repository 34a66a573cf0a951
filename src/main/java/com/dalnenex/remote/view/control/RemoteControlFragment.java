package com.dalnenex.remote.view.control;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.comcast.cim.model.provider.ProviderListenerRegistry;
import com.dalnenex.remote.RemoteContainer;

/**
 * A page of the remote's pager. Every view in its layout that carries a key code as its tag sends
 * that key when tapped; onStop cancels the sends still in flight.
 */
public abstract class RemoteControlFragment extends Fragment {

    private final RemoteControlButtonOnClickListenerFactory remoteControlButtonOnClickListenerFactory = RemoteContainer.getInstance().getRemoteControlButtonOnClickListenerFactory();
    private final ProviderListenerRegistry providerRegistry = new ProviderListenerRegistry();

    protected abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(getLayoutResId(), container, false);
        bindKeys(layout);
        return layout;
    }

    private void bindKeys(View view) {
        if (view.getTag() instanceof String) {
            view.setOnClickListener(remoteControlButtonOnClickListenerFactory.create((String) view.getTag(), providerRegistry));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindKeys(group.getChildAt(i));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        providerRegistry.cancelAllAndClear();
    }
}
