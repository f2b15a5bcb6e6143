/*
 * Immutable pair of a tab title and the fragment shown for that tab, both fixed at construction.
 */
package in.dorrovel.adapter;

import android.support.v4.app.Fragment;

public class TabInfo {
    private final CharSequence title;
    private final Fragment fragment;

    public TabInfo(CharSequence title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public CharSequence getTitle() {
        return title;
    }
}
