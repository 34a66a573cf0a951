/*
 * Shows a five-page help pager inside a fixed-size dialog with no title bar, with a page indicator
 * row below it. The boolean argument "isWearableConnected" picks the title and text of the first
 * page, and pages 1 to 4 each show a text and an image. The adapter has to be set before the
 * indicator is attached, because the indicator reads the adapter's page count when it is attached.
 * Every dismissal records in the user settings that this first-time help has been seen.
 */
package com.dalnenex.remote.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnenex.remote.R;
import com.dalnenex.remote.RemoteContainer;
import com.dalnenex.remote.model.RemoteUserManager;

public class WearableFTEDialog extends DialogFragment {

    private final RemoteUserManager userManager = RemoteContainer.getInstance().getUserManager();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, the first page falls back to the help texts rather than the
        // device-detected ones.
        boolean isWearableConnected = false;
        Bundle args = getArguments();

        if (args != null) {
            isWearableConnected = args.getBoolean("isWearableConnected");
        }

        View view = inflater.inflate(R.layout.wearable_fte, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // A final copy is needed so the anonymous adapter can read the flag.
        final boolean finalIsWearableConnected = isWearableConnected;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // This count has to match the switch cases 0 to 4. A larger count would add pages
                // that keep the layout's default content.
                return 5;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key returned by instantiateItem is the page view itself, so identity is
                // enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page is inflated without attaching because instantiateItem has to add it to
                // the container itself, which happens after the page is filled in.
                View view = inflater.inflate(R.layout.wearable_fte_page, container, false);
                TextView pageTitle = (TextView) view.findViewById(R.id.fte_page_title);
                TextView pageText = (TextView) view.findViewById(R.id.fte_page_text);
                ImageView pageImage = (ImageView) view.findViewById(R.id.fte_page_image);

                switch (position) {
                    case 0:
                        pageTitle.setVisibility(View.VISIBLE);
                        if(finalIsWearableConnected) {
                            pageTitle.setText(R.string.wearable_fte_device_detected_title);
                        } else {
                            pageTitle.setText(R.string.wearable_fte_device_help_title);
                        }
                        pageText.setVisibility(View.VISIBLE);
                        if(finalIsWearableConnected) {
                            pageText.setText(R.string.wearable_fte_device_detected_message);
                        } else {
                            pageText.setText(R.string.wearable_fte_device_help_message);
                        }
                        pageImage.setVisibility(View.GONE);
                        break;
                    case 1:
                        pageTitle.setVisibility(View.GONE);
                        pageText.setVisibility(View.VISIBLE);
                        pageText.setText(R.string.wearable_fte_start);
                        pageImage.setVisibility(View.VISIBLE);
                        pageImage.setImageResource(R.drawable.wear_start);
                        break;
                    case 2:
                        pageTitle.setVisibility(View.GONE);
                        pageText.setVisibility(View.VISIBLE);
                        pageText.setText(R.string.wearable_fte_voice);
                        pageImage.setVisibility(View.VISIBLE);
                        pageImage.setImageResource(R.drawable.wear_voice);
                        break;
                    case 3:
                        pageTitle.setVisibility(View.GONE);
                        pageText.setVisibility(View.VISIBLE);
                        pageText.setText(R.string.wearable_fte_nav);
                        pageImage.setVisibility(View.VISIBLE);
                        pageImage.setImageResource(R.drawable.wear_nav);
                        break;
                    case 4:
                        pageTitle.setVisibility(View.GONE);
                        pageText.setVisibility(View.VISIBLE);
                        pageText.setText(R.string.wearable_fte_dpad);
                        pageImage.setVisibility(View.VISIBLE);
                        pageImage.setImageResource(R.drawable.wear_dpad);
                        break;
                }

                container.addView(view);

                return view;
            }

            @Override
            public void destroyItem(final ViewGroup container, final int position, final Object view) {
                // Removes the same view that instantiateItem added and returned as the key.
                container.removeView((View) view);
            }
        });
        // setViewPager throws IllegalStateException if the pager has no adapter, so it has to come
        // after setAdapter. The indicator creates one view per page, five here.
        RemoteViewPagerIndicator pageIndicator = (RemoteViewPagerIndicator) view.findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested while the dialog is created, before any content is set on
        // its window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window size is set after super.onStart(), when the dialog is showing. The dimension
        // resources fix the size in pixels.
        int width = getActivity().getResources().getDimensionPixelSize(R.dimen.wearable_help_dialog_width);
        int height = getActivity().getResources().getDimensionPixelSize(R.dimen.wearable_help_dialog_height);

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including back and outside taps, so the help counts as seen
        // however it is closed.
        userManager.getUserSettings().setHasSeenWearFirstTimeExperience(true);
    }

}
