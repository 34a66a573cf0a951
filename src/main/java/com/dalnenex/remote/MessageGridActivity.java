/*
 * Shows a one-row, two-column pager with a dot indicator. Column 0 holds a message and column 1
 * holds an action, and both are configured from the launching intent's extras with open-on-phone
 * defaults. MessageHandlingActivity launches it with those extras when an error carries both a
 * message and an action.
 */
package com.dalnenex.remote;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;

public class MessageGridActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.grid);

        final GridViewPager pager = (GridViewPager)findViewById(R.id.grid_view_pager);
        // The adapter must be set before setGridViewPager, which throws if the pager has no
        // adapter yet.
        pager.setAdapter(new MessageGridAdapter(getFragmentManager()));

        GridViewPagerIndicator gridViewPagerIndicator = (GridViewPagerIndicator) findViewById(R.id.grid_view_pager_indicator);
        gridViewPagerIndicator.setGridViewPager(pager);
    }

    class MessageGridAdapter extends FragmentGridPagerAdapter {

        public MessageGridAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getFragment(int row, int column) {
            Fragment fragment = null;

            switch (column) {
                case 0:
                    // When the intent has no message id, the open_on_phone string is shown.
                    fragment = MessageFragment.newInstance(MessageGridActivity.this.getIntent().getIntExtra(MessageFragment.ARG_KEY_MESSAGE_ID, R.string.open_on_phone));
                    break;
                case 1:
                    // The defaults are the open_on_phone action with its icon and no finish on
                    // click.
                    fragment = ActionFragment.newInstance(
                            MessageGridActivity.this.getIntent().getIntExtra(ActionFragment.ARG_KEY_ACTION_ID, R.string.open_on_phone),
                            MessageGridActivity.this.getIntent().getIntExtra(ActionFragment.ARG_KEY_ICON_ID, R.drawable.icn_open_on_phone),
                            MessageGridActivity.this.getIntent().getBooleanExtra(ActionFragment.ARG_KEY_FINISH_ON_CLICK, false));
                    break;
            }
            // Any column other than 0 or 1 yields null, but getColumnCount limits the pager to
            // those two.
            return fragment;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        /**
         * This count also sets how many dots the indicator builds.
         */
        @Override
        public int getColumnCount(int row) {
            return 2;
        }
    }
}
