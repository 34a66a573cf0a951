/*
 * Draws a row of dot views that marks which column of a GridViewPager is showing. XML attributes
 * supply the dot drawable, the normal and selected sizes, and the spacing. setGridViewPager builds
 * one dot per column of row 0 and installs an internal page listener. On each page selection that
 * listener highlights the dot for the selected column, either by enlarging it or by setting its
 * selected state, and it forwards every event to an optional delegate. Callers must set the
 * pager's adapter, then call setGridViewPager, and only then call setOnPageChangeListenerDelegate.
 */
package com.dalnenex.remote;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.wearable.view.GridViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class GridViewPagerIndicator extends LinearLayout {

    private GridViewPager gridViewPager;
    /**
     * setup installs the internal listener on the pager, so clients wanting page events register
     * here instead. Replacing the pager's listener directly would stop the dots from updating.
     */
    private GridViewPager.OnPageChangeListener onPageChangeListenerDelegate;
    /**
     * Drawable resource used as each dot's background. It defaults to page_indicator_circle when
     * the attribute is absent.
     */
    private int indicatorId;
    /**
     * All sizes and the spacing are in pixels and are 0 when their attribute is absent.
     */
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorSelectedWidth;
    private int indicatorSelectedHeight;
    private int horizontalSpacing;

    /**
     * Scroll and scroll-state events are only forwarded. Dot state changes solely in
     * onPageSelected.
     */
    private GridViewPager.OnPageChangeListener onPageChangeListener = new GridViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int row, int column, float rowOffset, float columnOffset, int rowOffsetPx, int columnOffsetPx) {
            if (onPageChangeListenerDelegate != null) {
                onPageChangeListenerDelegate.onPageScrolled(row, column, rowOffset, columnOffset, rowOffsetPx, columnOffsetPx);
            }
        }

        @Override
        public void onPageSelected(int row, int column) {
            // Only the column is compared with the dot index and the row is ignored, so the dots
            // track columns in whichever row is shown.
            for (int i = 0; i < getChildCount(); i++) {
                View indicator = getChildAt(i);
                if (indicator != null) {
                    // Size mode example: with width 8, height 8, selected width 12 and selected
                    // height 0, the selected dot becomes 12x8 because height falls back to
                    // indicatorHeight, and every other dot is reset to 8x8.
                    if(useSizeChangeForSelectedState()) {
                        LayoutParams layoutParams = (LayoutParams) indicator.getLayoutParams();
                        if(i == column) {
                            layoutParams.width = getIndicatorSelectedWidth();
                            layoutParams.height = getIndicatorSelectedHeight();
                        } else {
                            layoutParams.width = indicatorWidth;
                            layoutParams.height = indicatorHeight;
                        }
                        indicator.setLayoutParams(layoutParams);
                    } else {
                        // State mode relies on the dot drawable having a selected state; with a
                        // drawable that has none, the dots never change.
                        if (i == column) {
                            indicator.setSelected(true);
                        } else {
                            indicator.setSelected(false);
                        }
                    }
                }
            }
            requestLayout();
            // The delegate hears about the selection only after the dots have been updated.
            if (onPageChangeListenerDelegate != null) {
                onPageChangeListenerDelegate.onPageSelected(row, column);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (onPageChangeListenerDelegate != null) {
                onPageChangeListenerDelegate.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * This constructor skips init, so indicatorId and every size stay 0. Dots built later have
     * zero size and no background.
     */
    public GridViewPagerIndicator(Context context) {
        super(context);
    }

    public GridViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GridViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, final AttributeSet attrs) {
        // The TypedArray is recycled in the finally block, so it is released even if one of the
        // getters throws.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.com_dalnenex_remote_GridViewPagerIndicator, 0, 0);
        try {
            // attribute indices follow the order of the styleable declaration
            this.indicatorId = ta.getResourceId(0, R.drawable.page_indicator_circle);
            this.indicatorWidth = ta.getDimensionPixelSize(1, 0);
            this.indicatorHeight = ta.getDimensionPixelSize(2, 0);
            this.indicatorSelectedWidth = ta.getDimensionPixelSize(3, 0);
            this.indicatorSelectedHeight = ta.getDimensionPixelSize(4, 0);
            this.horizontalSpacing = ta.getDimensionPixelSize(5, 0);
        } finally {
            ta.recycle();
        }

        // Centers the dots within the row.
        setGravity(Gravity.CENTER);
    }

    public void setGridViewPager(GridViewPager gridViewPager) {
        this.gridViewPager = gridViewPager;
        setup();
    }

    public void setOnPageChangeListenerDelegate(GridViewPager.OnPageChangeListener delegate) {
        this.onPageChangeListenerDelegate = delegate;
        // The delegate is assigned before this check, and the exception only signals the wrong
        // call order.
        if(gridViewPager == null) {
            throw new IllegalStateException("GridViewPagerIndicator: clients must call setGridViewPager BEFORE setOnPageChangeListenerDelegate");
        }
    }

    private void setup() {
        // The dot count comes from the adapter, so the adapter must exist at this point.
        if(gridViewPager.getAdapter() == null) {
            throw new IllegalStateException("GridViewPagerIndicator: clients must set the GridViewPager's adapter BEFORE setGridViewPager");
        }
        // Only row 0's column count is used. For example, MessageGridAdapter reports 2, which
        // gives two dots.
        final int numPages = gridViewPager.getAdapter().getColumnCount(0);
        for (int i = 0; i < numPages; i++) {
            View indicator = new View(getContext());
            indicator.setBackgroundResource(indicatorId);

            LayoutParams layoutParams;
            // Dot 0 starts at the selected size to match the initially shown column 0, before any
            // onPageSelected arrives. In state mode no dot is marked selected until the first
            // selection event.
            if(useSizeChangeForSelectedState() && i == 0) {
                layoutParams = new LayoutParams(getIndicatorSelectedWidth(), getIndicatorSelectedHeight());
            } else {
                layoutParams = new LayoutParams(indicatorWidth, indicatorHeight);
            }
            // Only the dots before the last get right-hand spacing, so the centered row stays
            // balanced. With three dots and spacing 4, the margins are 4, 4 and 0.
            if (i < numPages - 1) {
                layoutParams.rightMargin = horizontalSpacing;
            }
            indicator.setLayoutParams(layoutParams);

            addView(indicator);
        }
        requestLayout();

        // This replaces any listener already set on the pager, which is why other listeners go
        // through the delegate.
        gridViewPager.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Size mode is on when either selected dimension is positive; otherwise the selected state is
     * used.
     */
    private boolean useSizeChangeForSelectedState() {
        return indicatorSelectedWidth > 0 || indicatorSelectedHeight > 0;
    }

    /**
     * Each selected dimension falls back to its unselected value when it is not set, so size mode
     * can enlarge just one axis.
     */
    private int getIndicatorSelectedWidth() {
        return indicatorSelectedWidth > 0 ? indicatorSelectedWidth : indicatorWidth;
    }

    private int getIndicatorSelectedHeight() {
        return indicatorSelectedHeight > 0 ? indicatorSelectedHeight : indicatorHeight;
    }

}
