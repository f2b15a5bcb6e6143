/*
 * Shows a screen with three tabs (top food, stories and eateries) in a ViewPager, plus a row of
 * meal-time buttons that add tokens to a token search field. onCreate fills tabItems through
 * setupTabs before the pager reads it for its off-screen limit and adapter, so that order must be
 * kept. Each button adds its ShopName as a token to searchView. The token callbacks here are
 * empty, so adding or removing a token does nothing else on this screen.
 */
package in.dorrovel.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import in.dorrovel.R;
import in.dorrovel.adapter.TabInfo;
import in.dorrovel.adapter.TabPagerAdapter;
import in.dorrovel.customviews.FlowLayout;
import in.dorrovel.fragment.EateriesFragment;
import in.dorrovel.fragment.StoriesFragment;
import in.dorrovel.fragment.TopFoodFragment;
import in.dorrovel.helper.ContactsCompletionView;
import com.tokenautocomplete.TokenCompleteTextView;
import in.dorrovel.model.ShopName;

import java.util.ArrayList;
import java.util.List;

public class DorrovelMenuPage extends AppCompatActivity implements TokenCompleteTextView.TokenListener {

    public FloatingActionButton fab;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CollapsingToolbarLayout collapsingToolbar;
    private FlowLayout tagFlowLayout;
    private ContactsCompletionView searchView;
    private EateriesFragment eateriesFragment;
    private StoriesFragment storiesFragment;
    private TopFoodFragment topFoodFragment;
    /**
     * Filled by setupTabs; the order of its entries is the order of the tabs shown.
     */
    private List<TabInfo> tabItems = new ArrayList<>();
    private ArrayList<ShopName> shopNames;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorrovel_menu);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        eateriesFragment = new EateriesFragment();
        storiesFragment = new StoriesFragment();
        topFoodFragment = new TopFoodFragment();
        searchView = (ContactsCompletionView) findViewById(R.id.dorrovel_menu_search);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Four fixed labels, each becoming one button that adds that label as a token.
        shopNames = new ArrayList<ShopName>();
        shopNames.add(new ShopName("Breakfast"));
        shopNames.add(new ShopName("Lunch"));
        shopNames.add(new ShopName("Dinner"));
        shopNames.add(new ShopName("Snacks"));
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        setupTabs();
        tagFlowLayout = (FlowLayout) findViewById(R.id.dorrovel_menu_fl);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With a limit equal to the tab count, all three fragments stay alive, so switching tabs
        // never recreates them.
        viewPager.setOffscreenPageLimit(tabItems.size());
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabItems));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            tabLayout.setElevation(10f);

        // Links the tabs to the pager, so selecting a tab changes the page and swiping updates the
        // selected tab.
        tabLayout.setupWithViewPager(viewPager);

        // One params object, 150 by 50 with margins of 4, is shared by every button below.
        final FlowLayout.FlowLayoutParams lparams = new FlowLayout.FlowLayoutParams(150, 50);
        lparams.setMargins(4, 4, 4, 4);

        for (final ShopName shopName : shopNames) {

            Button button = new Button(this);

            button.setText(shopName.mButtonNames);
            button.setBackground(getResources().getDrawable(R.drawable.custom_button_froutmenu));
            button.setGravity(Gravity.CENTER);
            button.setLayoutParams(lparams);
            // Zero minimums let the button use the fixed 150 by 50 size instead of the default
            // button minimums.
            button.setMinHeight(0);
            button.setMinWidth(0);
            button.setTextSize(12);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setTextColor(getResources().getColor(R.color.white));


            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The listener captures shopName from the loop, so each button adds its own
                    // label.
                    searchView.addObject(shopName);
                }
            });

            tagFlowLayout.addView(button);
        }


        //Setting Custom Selection in order to Remove Cut and Share Actions
        searchView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                                                            // Returning false here cancels the selection action
                                                            // mode, so no cut, copy or share bar appears for the
                                                            // search field.
                                                            @Override
                                                            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                                                return false;
                                                            }

                                                            @Override
                                                            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                                                return false;
                                                            }

                                                            @Override
                                                            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                                                return false;
                                                            }

                                                            @Override
                                                            public void onDestroyActionMode(ActionMode mode) {

                                                            }
                                                        }
        );
        // Setting Token Listener (implemented in this class) and style.
        searchView.setTokenListener(this);
        // With the Delete style, tapping a token removes it from the field.
        searchView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);


    }

    private void setupTabs() {
        final Bundle bundle = new Bundle();

        bundle.putString("TAB_NUMBER", "maxDiscount");
        // These adds set the tab order: top food, stories, eateries.
        tabItems.add(new TabInfo(getString(R.string.dorrovel_tab1), topFoodFragment));
        tabItems.add(new TabInfo(getString(R.string.dorrovel_tab2), storiesFragment));
        tabItems.add(new TabInfo(getString(R.string.dorrovel_tab3), eateriesFragment));
    }

    @Override
    public void onTokenAdded(final Object token) {

    }

    @Override
    public void onTokenRemoved(final Object token) {

    }

    public void onBackPressed() {
        // Plays the custom back animation after the default back handling.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }
}
