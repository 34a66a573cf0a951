// Stand-in for the wearable support library's GridPagerAdapter (not served by any registry): the pages of
// a GridViewPager, by row and column.
package android.support.wearable.view;

import android.view.ViewGroup;

public abstract class GridPagerAdapter {
    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    /** Puts the page at row and column into the pager and returns the object that stands for it. */
    protected abstract Object instantiateItem(ViewGroup container, int row, int column);

    protected abstract void destroyItem(ViewGroup container, int row, int column, Object object);
}
