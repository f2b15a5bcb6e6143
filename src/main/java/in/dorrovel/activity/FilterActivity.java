/*
 * Builds a checklist of filters whose tags are pre-marked from the current tab's saved tag list,
 * and ends with one of two results. Apply returns the ids of the selected tags grouped by filter,
 * and Remove clears the tab's saved tags and returns an empty list. The count on the apply button
 * is read from the saved tag list and is refreshed whenever FilterAdapter reports a change through
 * onSelectionChanged.
 */
package in.dorrovel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import in.dorrovel.R;
import in.dorrovel.adapter.FilterAdapter;
import in.dorrovel.fragment.HomeScreenFragment;
import in.dorrovel.model.Filter;
import in.dorrovel.model.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick tags from the filters in the "filters" extra and returns them as
 * "tagStringList". Selection state lives in HomeScreenActivity's static tag lists. The list used
 * is chosen by HomeScreenFragment.selectedTab: 0 uses topFoodFilterTags, 1 uses storyFilterTags,
 * 2 uses eateryFilterTags.
 */
public class FilterActivity extends AppCompatActivity implements FilterAdapter.OnFilterSelectionListener {
    private ListView filterList;
    /**
     * Replaced by the "filters" extra when present; otherwise it stays empty, so apply then
     * returns an empty list.
     */
    private ArrayList<Filter> filters = new ArrayList<>();
    private FilterAdapter adapter;
    private Button applyButton;
    private Button removeButton;
    /**
     * Size of the current tab's saved tag list, as shown on the apply button; it keeps its
     * previous value when selectedTab is outside 0 to 2.
     */
    private int selectedCount = 0;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu has no entries; the
        // toolbar's up arrow is still handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow acts like back and leaves without setting a result.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        filterList = (ListView) findViewById(R.id.lvFilters);
        Toolbar myToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        applyButton = (Button) findViewById(R.id.apply_filter);
        myToolbar.setTitleTextColor(Color.BLACK);
        // Stays empty, giving a blank title, when selectedTab is outside 0 to 2.
        String filterTitle = "";

        if (HomeScreenFragment.selectedTab == 0)
            filterTitle = getString(R.string.filterToFood);
        else if (HomeScreenFragment.selectedTab == 1)
            filterTitle = getString(R.string.filterStories);
        else if (HomeScreenFragment.selectedTab == 2)
            filterTitle = getString(R.string.filterEateries);

        myToolbar.setTitle(filterTitle);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_black);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run after applyButton is found, because it ends by setting that button's text.
        loadSelectedFilters();

        removeButton = (Button) findViewById(R.id.remove_filter);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing tags of current Page
                if (HomeScreenFragment.selectedTab == 0)
                    HomeScreenActivity.topFoodFilterTags.clear();
                else if (HomeScreenFragment.selectedTab == 1)
                    HomeScreenActivity.storyFilterTags.clear();
                else if (HomeScreenFragment.selectedTab == 2)
                    HomeScreenActivity.eateryFilterTags.clear();

                // Calling onSelectionChanged so that the button text is updated
                onSelectionChanged();

                // Clearing all the Selections in List View (there is none without the filters extra)
                if (adapter != null)
                    adapter.clearSelections();

                // Sending an empty tag list back as the result
                Intent data = new Intent();
                // An empty list, rather than a missing extra, lets the caller read this result the
                // same way as an apply with nothing selected.
                data.putExtra("tagStringList", new ArrayList<List<String>>());

                setResult(RESULT_OK, data);
                finish();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collecting the selected tag ids of each filter
                ArrayList<List<String>> tagStringList = new ArrayList<>();
                // For example, filter A with tag a1 selected and a2 not, plus filter B with
                // nothing selected, yields one group holding a1's id; a filter with no selection
                // adds no group.
                for (Filter filter : filters) {

                    ArrayList<String> tags = new ArrayList<>();
                    for (Tag tag : filter.tagList) {
                        if (tag.isSelected)
                            tags.add(tag._id);
                    }

                    if (tags.size() > 0) {
                        tagStringList.add(tags);
                    }
                }

                Intent data = new Intent();
                data.putExtra("tagStringList", tagStringList);
                setResult(RESULT_OK, data);
                finish();

            }
        });

    }

    private void loadSelectedFilters() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra can be absent, which the null check below handles.
            filters = bundle.getParcelableArrayList("filters");

            if (filters != null) {
                for (Filter filter : filters) {

                    for (Tag tag : filter.tagList) {

                        if (HomeScreenFragment.selectedTab == 0) {
                            // contains uses Tag's equals, so a tag from the extra is marked only
                            // when it is equal, as Tag defines it, to a saved one.
                            if (HomeScreenActivity.topFoodFilterTags.contains(tag))
                                tag.isSelected = true;
                        } else if (HomeScreenFragment.selectedTab == 1) {
                            if (HomeScreenActivity.storyFilterTags.contains(tag))
                                tag.isSelected = true;
                        } else if (HomeScreenFragment.selectedTab == 2) {
                            if (HomeScreenActivity.eateryFilterTags.contains(tag))
                                tag.isSelected = true;
                        }

                    }
                }

                // The adapter exists only when the extra held a list, which is why the remove
                // handler checks it for null.
                adapter = new FilterAdapter(this, filters, this);
                filterList.setAdapter(adapter);
            } else
                filters = new ArrayList<>();

        }

        // Runs even when there are no extras, so the button text always reflects the saved count.
        updateApplyButtonText();
    }

    @Override
    public void onSelectionChanged() {
        updateApplyButtonText();
    }

    void updateApplyButtonText() {
        if (HomeScreenFragment.selectedTab == 0)
            selectedCount = HomeScreenActivity.topFoodFilterTags.size();
        else if (HomeScreenFragment.selectedTab == 1)
            selectedCount = HomeScreenActivity.storyFilterTags.size();
        else if (HomeScreenFragment.selectedTab == 2)
            selectedCount = HomeScreenActivity.eateryFilterTags.size();

        // For example, three saved tags show "Apply 3  Filters" with two spaces before Filters;
        // none shows "Apply Filters".
        if (selectedCount != 0)
            applyButton.setText("Apply " + selectedCount + "  Filters");
        else
            applyButton.setText("Apply Filters");
    }
}
