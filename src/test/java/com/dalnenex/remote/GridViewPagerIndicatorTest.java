/*
 * Robolectric tests of GridViewPagerIndicator in MessageGridActivity. The first checks the
 * layout's indicator, which marks the current page by a wider dot. It then builds one from a plain
 * width and height, which marks the current page with the selected state and keeps the dots the
 * same size. The second checks that a page-change delegate before a pager, or a pager without an
 * adapter, throws IllegalStateException.
 */
package com.dalnenex.remote;

import android.support.wearable.view.GridViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.gms.wearable.WearablePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class GridViewPagerIndicatorTest {

    @Test
    public void sizeModeEnlargesTheSelectedDotAndSelectedModeMarksIt() {
        // Starts from a reset WearablePeer so nothing from another test carries over.
        WearablePeer.reset();
        MessageGridActivity activity = Robolectric.buildActivity(MessageGridActivity.class).setup().get();
        GridViewPager pager = activity.findViewById(R.id.grid_view_pager);
        GridViewPagerIndicator sized = activity.findViewById(R.id.grid_view_pager_indicator);
        LinearLayout.LayoutParams first = (LinearLayout.LayoutParams) sized.getChildAt(0).getLayoutParams();
        LinearLayout.LayoutParams second = (LinearLayout.LayoutParams) sized.getChildAt(1).getLayoutParams();
        // Two dots for the grid's two pages; the first is wider, and only the gap after it, not
        // after the last dot, has a margin.
        assertEquals(2, sized.getChildCount());
        assertTrue(first.width > second.width);
        assertTrue(first.rightMargin > 0);
        assertEquals(0, second.rightMargin);

        // Only width and height are given, so this indicator marks the current dot by selection,
        // not by size, as the asserts below rely on.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.indicatorWidth, "6dp")
                .addAttribute(R.attr.indicatorHeight, "6dp")
                .build();
        GridViewPagerIndicator marked = new GridViewPagerIndicator(activity, attrs);
        marked.setGridViewPager(pager);
        // Right after attaching, the first dot is not selected yet.
        assertFalse(marked.getChildAt(0).isSelected());

        // Moving to row 0, column 1 selects the second dot and leaves the first unselected.
        pager.setCurrentItem(0, 1);
        assertFalse(marked.getChildAt(0).isSelected());
        assertTrue(marked.getChildAt(1).isSelected());
        // Selection does not change size here: both dots keep one width.
        assertEquals(marked.getChildAt(0).getLayoutParams().width, marked.getChildAt(1).getLayoutParams().width);
    }

    @Test
    public void thePagerAndItsAdapterMustComeFirst() {
        MessageGridActivity activity = Robolectric.buildActivity(MessageGridActivity.class).setup().get();
        GridViewPagerIndicator indicator = new GridViewPagerIndicator(activity, Robolectric.buildAttributeSet().build());
        try {
            // Even a null delegate throws while no pager is set.
            indicator.setOnPageChangeListenerDelegate(null);
            fail("a delegate before the pager");
        } catch (IllegalStateException expected) {
        }
        try {
            // A fresh GridViewPager has no adapter, which setGridViewPager rejects.
            indicator.setGridViewPager(new GridViewPager(activity));
            fail("a pager without an adapter");
        } catch (IllegalStateException expected) {
        }
    }
}
