// Stand-in for the wearable support library's GridViewPager (not served by any registry). It shows the
// adapter's page for the current row and column inside itself; a horizontal swipe or setCurrentItem moves
// to another column and tells the OnPageChangeListener.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        /**
         * This stub never calls onPageScrolled, while the library pager reports offsets as a page
         * moves.
         */
        void onPageScrolled(int row, int column, float rowOffset, float columnOffset, int rowOffsetPixels, int columnOffsetPixels);

        void onPageSelected(int row, int column);

        void onPageScrollStateChanged(int state);
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private GridPagerAdapter adapter;
    private OnPageChangeListener onPageChangeListener;
    private final Point currentItem = new Point();
    private Object currentPage;
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(GridPagerAdapter adapter) {
        if (this.adapter != null && currentPage != null) {
            this.adapter.destroyItem(this, currentItem.y, currentItem.x, currentPage);
        }
        this.adapter = adapter;
        currentItem.set(0, 0);
        // Only the shown page is kept instantiated here, while the library pager also keeps its
        // neighbouring pages.
        currentPage = adapter == null ? null : adapter.instantiateItem(this, 0, 0);
    }

    public GridPagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    /** x is the column, y the row. */
    public Point getCurrentItem() {
        return new Point(currentItem);
    }

    public void setCurrentItem(int row, int column) {
        if (adapter == null || row < 0 || row >= adapter.getRowCount()
                || column < 0 || column >= adapter.getColumnCount(row)
                || (row == currentItem.y && column == currentItem.x)) {
            return;
        }
        if (currentPage != null) {
            adapter.destroyItem(this, currentItem.y, currentItem.x, currentPage);
        }
        currentItem.set(column, row);
        currentPage = adapter.instantiateItem(this, row, column);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(row, column);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal movement starts a drag in this stub, so rows change only through
                // setCurrentItem, while the library pager also moves between rows on vertical
                // swipes.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    startDrag();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    startDrag();
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (dragging || Math.abs(dx) > touchSlop) {
                    dragging = false;
                    if (onPageChangeListener != null) {
                        // The page switches at once, with no settling state or animation, unlike
                        // the library pager.
                        onPageChangeListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                    }
                    // A swipe to the left shows the next column, one to the right the one before.
                    setCurrentItem(currentItem.y, currentItem.x + (dx < 0 ? 1 : -1));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startDrag() {
        dragging = true;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
        }
    }
}
