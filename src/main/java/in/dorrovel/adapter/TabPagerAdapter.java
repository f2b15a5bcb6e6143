/*
 * Pages over a list of TabInfo, reading count, fragment and title from the same list index.
 * FragmentPagerAdapter calls getItem only for a position whose fragment is not yet in the manager,
 * so the prebuilt fragments are handed over unchanged.
 */
package in.dorrovel.adapter;

import android.support.v4.app.Fragment;

import java.util.List;

public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private List<TabInfo> tabs;

    public TabPagerAdapter(android.support.v4.app.FragmentManager fm, List<TabInfo> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int i) {
        return tabs.get(i).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }
}
