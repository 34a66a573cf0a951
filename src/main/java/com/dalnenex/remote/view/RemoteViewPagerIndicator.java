package com.dalnenex.remote.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dalnenex.remote.R;

/**
 * Row of indicator views showing the current page of a ViewPager. The selected page is shown either
 * by a distinct indicator size or by the indicator's selected drawable state.
 */
public class RemoteViewPagerIndicator extends LinearLayout {

    private ViewPager viewPager;

    private int indicatorId;
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorSelectedWidth;
    private int indicatorSelectedHeight;
    private int horizontalSpacing;

    /**
     * Only onPageSelected updates the indicators. Scroll progress is just forwarded, so the
     * indicator changes on selection, not during a drag.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            if (onPageChangeListenerDelegate != null) {
                onPageChangeListenerDelegate.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int page) {
            // Child i is taken to be page i, matching the order in which setup added them.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                if (child != null) {
                    if (useSizeChangeForSelectedState()) {
                        // If we are setup for a segue from small to large sizes, then
                        // we'll change the sizing of the indicators
                        LayoutParams params = (LayoutParams) child.getLayoutParams();
                        if (i == page) {
                            params.width = getIndicatorSelectedWidth();
                            params.height = getIndicatorSelectedHeight();
                        } else {
                            params.width = indicatorWidth;
                            params.height = indicatorHeight;
                        }
                        child.setLayoutParams(params);
                    } else {
                        // Else, we'll just tag the background view drawable so
                        // we can change the selected resource state from selected to unselected.
                        if (i == page) {
                            child.setSelected(true);
                        } else {
                            child.setSelected(false);
                        }
                    }
                }
            }
            requestLayout();

            // The delegate hears of the selection after the indicators are updated.
            if (onPageChangeListenerDelegate != null) {
                onPageChangeListenerDelegate.onPageSelected(page);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (onPageChangeListenerDelegate != null) {
                onPageChangeListenerDelegate.onPageScrollStateChanged(state);
            }
        }
    };

    /** Custom OnPageChangeListener, if client wants to still add one. */
    private ViewPager.OnPageChangeListener onPageChangeListenerDelegate;

    /**
     * Attributes are not read here, so indicatorId and every dimension stay 0.
     */
    public RemoteViewPagerIndicator(final Context context) {
        super(context);
    }

    // constructor for xml inflation
    public RemoteViewPagerIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RemoteViewPagerIndicator(final Context context, final AttributeSet attrs,
                              final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {

        final TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.com_dalnenex_remote_RemoteViewPagerIndicator, 0, 0);
        try {
            // Indices 0 to 5 follow the order of the styleable array, and dimensions default to 0
            // px.
            indicatorId = ta.getResourceId(0, R.drawable.page_indicator_circle);
            indicatorWidth = ta.getDimensionPixelSize(1, 0);
            indicatorHeight = ta.getDimensionPixelSize(2, 0);
            indicatorSelectedWidth = ta.getDimensionPixelSize(3, 0);
            indicatorSelectedHeight = ta.getDimensionPixelSize(4, 0);
            horizontalSpacing = ta.getDimensionPixelSize(5, 0);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            ta.recycle();
        }

        setGravity(Gravity.CENTER);

    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        setup();
    }

    /**
     * Sets a listener that also receives the view pager's page change events.
     * setViewPager must be called before this method.
     *
     * @param onPageChangeListenerDelegate
     */
    public void setOnPageChangeListenerDelegate(ViewPager.OnPageChangeListener onPageChangeListenerDelegate) {
        // The delegate is stored before the check, so it is kept even when the exception is
        // thrown.
        this.onPageChangeListenerDelegate = onPageChangeListenerDelegate;

        if (viewPager == null) {
            throw new IllegalStateException("RemoteViewPagerIndicator: clients must call setGridViewPager BEFORE setOnPageChangeListenerDelegate");
        }

        // keep our listener on the viewpager; it forwards events to the delegate
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Requires the pager's adapter. The page count is read once, so the indicators do not follow
     * later count changes. Views are only added, never removed, so calling this again appends a
     * second row. In drawable mode the first indicator starts selected, as the size mode sizes it.
     */
    private void setup() {
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("RemoteViewPagerIndicator: clients must set the GridViewPager's adapter BEFORE" +
                    " setGridViewPager");
        }

        int pageCount = viewPager.getAdapter().getCount();

        for (int i = 0; i < pageCount; i++) {
            final View indicatorView = new View(getContext());

            // Set the default (un-selected / off) resource id.
            indicatorView.setBackgroundResource(indicatorId);

            // Set the layout params for this indicator
            LayoutParams lp;

            // There are two ways to show selection: 'size change' which means the selected state
            // has a unique width and height, and the other methods uses drawable.selected=false/true
            // to toggle between two drawable indicators
            if (useSizeChangeForSelectedState() && i == 0) {
                // This is the size-change and page[0] means this is the selected-sized indicator
                lp = new LayoutParams(getIndicatorSelectedWidth(), getIndicatorSelectedHeight());
            } else {
                // otherwise, this is a regular dimension (width/height) indicator
                lp = new LayoutParams(indicatorWidth, indicatorHeight);
            }

            // Spacing goes after every indicator except the last, so 3 pages with spacing 8 give
            // right margins 8, 8 and 0.
            if (i < pageCount - 1) {
                lp.rightMargin = horizontalSpacing;
            }

            indicatorView.setLayoutParams(lp);
            indicatorView.setSelected(!useSizeChangeForSelectedState() && i == 0);

            addView(indicatorView);
        }

        requestLayout();

        // ViewPager keeps a single listener through this setter, so this replaces any listener set
        // earlier. Other code gets page events only through setOnPageChangeListenerDelegate.
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Size mode is on when either selected dimension is positive, and the other dimension falls
     * back to the normal size. For example, selected width 12, selected height 0 and normal 8x8
     * give a 12x8 selected indicator.
     */
    private boolean useSizeChangeForSelectedState() {
        return indicatorSelectedWidth > 0 || indicatorSelectedHeight > 0;
    }

    private int getIndicatorSelectedWidth() {
        return indicatorSelectedWidth > 0 ? indicatorSelectedWidth : indicatorWidth;
    }

    private int getIndicatorSelectedHeight() {
        return indicatorSelectedHeight > 0 ? indicatorSelectedHeight : indicatorHeight;
    }

}
