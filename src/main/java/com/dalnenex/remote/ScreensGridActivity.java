/*
 * Shows a one-row, three-column pager of remote screens: voice input, navigation and a direction
 * pad, in that order. The adapter builds each fragment once and keeps it in an activity field, so
 * ambient-mode calls reach the same instance the pager shows, found through the column recorded by
 * the indicator's listener. showSuccess shows a ConfirmationActivity on the first column and a
 * bouncing success view on the others.
 */
package com.dalnenex.remote;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ScreensGridActivity extends MessageHandlingActivity {

    private static final String TAG = ScreensGridActivity.class.getCanonicalName();

    private GridViewPager gridViewPager;
    /**
     * Column of the current page; it stays 0 until a page is selected, so ambient events before
     * any swipe go to the voice input fragment.
     */
    private int selectedPageIndex;

    private View successView;

    private ScreenGridAdapter adapter;

    private VoiceInputFragment voiceInputFragment;
    private NavFragment navFragment;
    private DpadFragment dpadFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.grid);

        gridViewPager = (GridViewPager) findViewById(R.id.grid_view_pager);

        adapter = new ScreenGridAdapter(getFragmentManager());
        gridViewPager.setAdapter(adapter);

        // Page changes are observed through the indicator's delegate listener rather than through
        // a listener set on the pager here.
        GridViewPagerIndicator indicator = (GridViewPagerIndicator) findViewById(R.id.grid_view_pager_indicator);
        indicator.setGridViewPager(gridViewPager);
        indicator.setOnPageChangeListenerDelegate(new GridViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int row, int column, float rowOffset, float columnOffset, int rowOffsetPx, int columnOffsetPx) {
            }

            @Override
            public void onPageSelected(int rowIndex, int columnIndex) {
                // Remember the selected page for ambient mode handling
                selectedPageIndex = columnIndex;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        successView = findViewById(R.id.success);

        setAmbientEnabled();
    }

    /**
     * Each of the three fragments must implement AmbientEnabled, otherwise this cast throws
     * ClassCastException.
     */
    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);

        // Forward to the fragment on the selected page
        ((AmbientEnabled)adapter.getFragment(0, selectedPageIndex)).onEnterAmbient();
    }

    @Override
    public void onExitAmbient() {
        // Exit goes to the fragment at the stored column, the same one that got onEnterAmbient
        // unless the page changed in between.
        super.onExitAmbient();
        ((AmbientEnabled)adapter.getFragment(0, selectedPageIndex)).onExitAmbient();
    }

    @Override
    protected void showSuccess() {
        // getCurrentItem().x is the column; column 0 is the voice input page, which gets the
        // full-screen confirmation.
        if(gridViewPager.getCurrentItem().x == 0) {
            startActivity(new Intent(this, ConfirmationActivity.class));
        } else {
            // If the layout has no success view, nothing is shown on the other columns.
            if (successView != null) {
                Animation bounceAnim = AnimationUtils.loadAnimation(this, R.anim.grow_bounce);
                bounceAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hides the view again once the bounce finishes, so it is visible only for
                        // the animation.
                        successView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                successView.setVisibility(View.VISIBLE);
                successView.setAnimation(bounceAnim);
                successView.animate();
            }
        }
    }

    class ScreenGridAdapter extends FragmentGridPagerAdapter {

        public ScreenGridAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getFragment(int row, int column) {
            Fragment fragment = null;
            // Any column outside 0..2 returns null, but getColumnCount limits the pager to those
            // three.
            switch(column) {
                case 0:
                    if(voiceInputFragment == null) {
                        voiceInputFragment = new VoiceInputFragment();
                    }
                    fragment = voiceInputFragment;
                    break;
                case 1:
                    if(navFragment == null) {
                        navFragment = new NavFragment();
                    }
                    fragment = navFragment;
                    break;
                case 2:
                    if(dpadFragment == null) {
                        dpadFragment = new DpadFragment();
                    }
                    fragment = dpadFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        /**
         * With a single row of three columns, onPageSelected only needs to record the column.
         */
        @Override
        public int getColumnCount(int row) {
            return 3;
        }
    }
}
