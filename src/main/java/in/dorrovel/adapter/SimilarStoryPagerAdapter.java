/*
 * Pages similar items in a ViewPager, each page being a SimilarStoryEateryFragment. Each fragment
 * receives its item as the "similar" parcelable argument, so the item type must be Parcelable.
 */
package in.dorrovel.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import in.dorrovel.fragment.SimilarStoryEateryFragment;
import in.dorrovel.model.CommentsAndSimilarStories;

import java.util.ArrayList;

public class SimilarStoryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter{
    private Context context;
    private ArrayList<CommentsAndSimilarStories> items = new ArrayList<>();

    public SimilarStoryPagerAdapter(FragmentManager fm, Context context, ArrayList<CommentsAndSimilarStories> items) {
        super(fm);
        this.context = context;
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // With an empty list no fragment is built and null is returned.
        if (getCount() > 0) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("similar",items.get(position));
            fragment = new SimilarStoryEateryFragment();
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager that every page may have changed, so
        // notifyDataSetChanged removes and re-adds every page instead of keeping them in place.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 85% of the pager's width, leaving the rest for the neighbouring page to
        // show at the edge.
        return 0.85f;
    }
}
