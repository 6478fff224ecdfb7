/*
 * Backs a ViewPager with a list of fragments that grows as pages are added. Callers add pages in
 * display order with addFragment, and getItem and getCount read that same list, so a page's index
 * is its insertion index.
 */
package alranix.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    protected final List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Once the adapter is set on a pager, the pager sees a new page only after
     * notifyDataSetChanged, which this method does not call.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
