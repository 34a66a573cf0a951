// Stand-in for the wearable support library's FragmentGridPagerAdapter (not served by any registry): each
// page is the adapter's fragment for it, added to the pager when the page is shown and detached when it
// is left; a page shown again gets its fragment back by tag.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentGridPagerAdapter extends GridPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentGridPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getFragment(int row, int column);

    @Override
    protected Object instantiateItem(ViewGroup container, int row, int column) {
        String tag = "android:switcher:" + container.getId() + ":" + row + ":" + column;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getFragment(row, column);
            fragmentManager.beginTransaction().add(container.getId(), fragment, tag).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().attach(fragment).commitAllowingStateLoss();
        }
        fragmentManager.executePendingTransactions();
        return fragment;
    }

    @Override
    protected void destroyItem(ViewGroup container, int row, int column, Object object) {
        fragmentManager.beginTransaction().detach((Fragment) object).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }
}
