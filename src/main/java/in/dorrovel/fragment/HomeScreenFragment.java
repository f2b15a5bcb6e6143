/*
 * Hosts three tabs in a ViewPager, with top foods at position 0, stories at 1 and eateries at 2,
 * plus a button that opens FilterActivity for the selected tab. Views are bound in onViewCreated.
 * onActivityCreated then sets the click listeners, picks the tab fragments and builds the pager.
 * The fragments must exist before addTabs runs, and the pager must already be bound for shownTab
 * to build its tags. The selected position is tracked in a static field, and every activity result
 * is passed to all three tabs, each of which acts only on its own request codes.
 */
package in.dorrovel.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.adapter.TabInfo;
import in.dorrovel.adapter.TabPagerAdapter;
import in.dorrovel.activity.FilterActivity;
import in.dorrovel.model.Poll;

import java.util.ArrayList;
import java.util.List;

public class HomeScreenFragment extends Fragment implements View.OnClickListener {
    /**
     * Static; the page listener keeps it in step, and it is set once from the pager after setup.
     */
    public static int selectedTab;
    public ViewPager viewPager;
    public EateriesFragment eateriesFragment;
    public StoriesFragment storiesFragment;
    public TopFoodFragment topFoodFragment;
    public RelativeLayout menuLayout;
    public FloatingActionButton filterButton;
    private TabLayout tabLayout;
    private TextView breakfastView, lunchView, dinnerView, snacksView, drinksView;
    /**
     * Title and fragment pairs in pager order, rebuilt by addTabs.
     */
    private List<TabInfo> tabs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        menuLayout = (RelativeLayout) view.findViewById(R.id.dorrovel_menu_ll_1);
        filterButton = (FloatingActionButton) view.findViewById(R.id.fab);
        breakfastView = (TextView) view.findViewById(R.id.tvBreakfast);
        lunchView = (TextView) view.findViewById(R.id.tvLunch);
        dinnerView = (TextView) view.findViewById(R.id.tvDinner);
        snacksView = (TextView) view.findViewById(R.id.tvSnacks);
        drinksView = (TextView) view.findViewById(R.id.tvDrinks);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        breakfastView.setOnClickListener(this);
        lunchView.setOnClickListener(this);
        snacksView.setOnClickListener(this);
        dinnerView.setOnClickListener(this);
        drinksView.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        // After a restore the pager shows the tabs the child manager kept, so those get the results.
        eateriesFragment = (EateriesFragment) shownTab(2, new EateriesFragment());
        storiesFragment = (StoriesFragment) shownTab(1, new StoriesFragment());
        topFoodFragment = (TopFoodFragment) shownTab(0, new TopFoodFragment());
        addTabs();
        // The limit equals the tab count (3), so once created every tab is kept, and all three
        // still have their views when results are forwarded to them.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), tabs));
        // setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(10);
        }
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Covers a restored pager that is not on page 0, since onPageSelected fires only on later
        // changes.
        selectedTab = viewPager.getCurrentItem();
    }

    /**
     * The pager tags each tab "android:switcher:<pager id>:<position>" and shows the one the child
     * manager holds under that tag, so that one is returned when there is one.
     */
    private Fragment shownTab(int position, Fragment fresh) {
        Fragment shown = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
        return shown != null ? shown : fresh;
    }

    private void addTabs() {
        // Cleared first so a repeated onActivityCreated does not add the tabs twice.
        tabs.clear();
        tabs.add(new TabInfo(getString(R.string.dorrovel_tab1), topFoodFragment));
        tabs.add(new TabInfo(getString(R.string.dorrovel_tab2), storiesFragment));
        tabs.add(new TabInfo(getString(R.string.dorrovel_tab3), eateriesFragment));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                // Each tab sends its own static filter list with a distinct request code: 301 for
                // top foods, 302 for stories, 303 for eateries. The code lets each tab pick out
                // its own result; EateriesFragment acts on 303.
                if (selectedTab == 0) {
                    intent.putParcelableArrayListExtra("filters", TopFoodFragment.filters);
                    startActivityForResult(intent, 301);
                } else if (selectedTab == 1) {
                    intent.putParcelableArrayListExtra("filters", StoriesFragment.filters);
                    startActivityForResult(intent, 302);
                } else if (selectedTab == 2) {
                    intent.putParcelableArrayListExtra("filters", EateriesFragment.filters);
                    startActivityForResult(intent, 303);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results return here because this fragment started the activity; every tab is given every
        // result and filters by request code.
        topFoodFragment.onActivityResult(requestCode, resultCode, data);
        storiesFragment.onActivityResult(requestCode, resultCode, data);
        eateriesFragment.onActivityResult(requestCode, resultCode, data);
    }

    public void removePoll(Poll poll){
        // Asks each of the three tabs to remove the poll.
        topFoodFragment.removePoll(poll);
        storiesFragment.removePoll(poll);
        eateriesFragment.removePoll(poll);
    }
}
