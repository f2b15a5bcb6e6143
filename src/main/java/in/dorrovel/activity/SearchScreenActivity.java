/*
 * Lets the user search by typing and build a set of filter tags, then hands the chosen tag IDs
 * back to the activity that opened it. Each edit of the search box sends the lower-cased text to
 * the server and fills a popup list under the box with restaurants, stories and tags. Picking a
 * tag toggles it in HomeScreenActivity.selectedSearchTags, a static list shared with that screen,
 * and refreshFilterTags rebuilds both the removable tag chips and selectedTagIds from it. Apply
 * returns those IDs under "filtered_tags"; remove empties the shared list and returns an empty
 * list.
 */
package in.dorrovel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.adapter.SearchAdapter;
import in.dorrovel.adapter.SearchItem;
import in.dorrovel.customviews.FlowLayout;
import in.dorrovel.helper.DorrovelLog;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.AlertHelper;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.model.ErrorResponse;
import in.dorrovel.model.SearchResponse;
import in.dorrovel.model.SearchTag;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchScreenActivity extends AppCompatActivity implements View.OnClickListener, SearchAdapter.OnTagSelectedListener {

    private Toolbar toolbar;

    private FlowLayout filtersLayout;

    private FlowLayout.FlowLayoutParams tagLayoutParams;

    private LinearLayout.LayoutParams tagTextParams;

    private LinearLayout.LayoutParams closeButtonParams;

    private Button applyButton;

    private Button removeButton;

    private LinearLayout bottomLayout;

    public ListPopupWindow suggestionsPopup;

    private SearchAdapter suggestionsAdapter;

    private ArrayList<SearchItem> suggestions = new ArrayList<>();

    public EditText searchEditText;

    /**
     * Cleared when the box is emptied, so a search reply arriving afterwards does not refill or
     * reopen the popup.
     */
    private boolean searchActive = true;

    private String query = "";

    /**
     * Mirrors the _id of each tag in the shared list, in the same order; only refreshFilterTags
     * rebuilds it.
     */
    private ArrayList<String> selectedTagIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_screen);

        setupToolbar();
        // bindViews finds the search box and builds the popup, both of which the watcher added
        // next uses on the first edit.
        bindViews();

        searchEditText.addTextChangedListener(searchWatcher);
        // These three layout param objects are shared by every chip addTagView builds, so they
        // must exist before refreshFilterTags runs at the end of onCreate; the margins here are
        // raw pixels, not dp.
        tagLayoutParams = new FlowLayout.FlowLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tagLayoutParams.setMargins(5, 5, 5, 5);
        tagLayoutParams.gravity = Gravity.CENTER;

        tagTextParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tagTextParams.weight = 1;
        tagTextParams.gravity = Gravity.CENTER;


        closeButtonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        closeButtonParams.gravity = Gravity.CENTER;

        refreshFilterTags();
    }

    private void bindViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.linearBottom);
        filtersLayout = (FlowLayout) findViewById(R.id.flFilters);
        applyButton = (Button) findViewById(R.id.bApplyFilter);
        removeButton = (Button) findViewById(R.id.bRemoveFilter);
        searchEditText = (EditText) findViewById(R.id.etSearchView);
        // The popup anchors to searchEditText, so the box must be found first.
        setupPopup();

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                searchEditText.setCursorVisible(hasFocus);
            }
        });

        applyButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
    }

    private void setupPopup() {
        suggestionsAdapter = new SearchAdapter(this, R.layout.row_search_list, suggestions, this);
        suggestionsPopup = new ListPopupWindow(this);
        suggestionsPopup.setAnchorView(searchEditText);
        suggestionsPopup.setAdapter(suggestionsAdapter);
        suggestionsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // Sizes in dp converted to pixels: at 480 dpi, 300 dp becomes 900 px.
        suggestionsPopup.setWidth(dpToPx(300));
        suggestionsPopup.setHeight(dpToPx(250));
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.home_screen_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int dpToPx(float dp) {
        // Scales by densityDpi over the 160 dpi baseline and truncates: at 240 dpi, 5 dp gives 1.5
        // * 5 = 7.5, cast to 7 px.
        float density = getResources().getDisplayMetrics().densityDpi;
        return (int) ((density / DisplayMetrics.DENSITY_DEFAULT) * dp);
    }

    private void search(String query) {
        ApiClient.getApi().search(query, new Callback() {
            @Override
            public void success(Object o, Response response) {
                try {
                    SearchResponse searchResponse = JsonHelper.fromJson(ResponseUtils.bodyToString((Response) o), SearchResponse.class);
                    // Replies that arrive after the box was emptied are dropped here.
                    if (searchActive) {
                        suggestions.clear();
                        suggestions.addAll(searchResponse.Restaurants);
                        suggestions.addAll(searchResponse.Stories);
                        suggestions.addAll(searchResponse.Tags);
                        // With no matches, a single empty SearchItem is added so the popup still
                        // has one row rather than none.
                        if (suggestions.size() == 0) {
                            suggestions.add(new SearchItem());
                        }
                        suggestionsAdapter.notifyDataSetChanged();
                        // show is skipped when the popup is already open, so each later reply only
                        // refreshes its rows.
                        if (!suggestionsPopup.isShowing()) {
                            suggestionsPopup.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    // If the error body cannot be read or parsed, the catch shows the generic
                    // message instead.
                    ErrorResponse resp = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()), ErrorResponse.class);
                    (new AlertHelper()).showToast(resp.message, SearchScreenActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    (new AlertHelper()).showToast(getString(R.string.something_went_wrong), SearchScreenActivity.this);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bApplyFilter: {
                applyFilters();
                break;
            }
            case R.id.bRemoveFilter: {
                clearFilters();
                break;
            }
        }
    }

    private void applyFilters() {
        Intent resultIntent = new Intent();
        // Sends the list built by refreshFilterTags, so it matches the chips on screen.
        resultIntent.putExtra("filtered_tags", selectedTagIds);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    void clearFilters() {
        // Also empties the static list shared with HomeScreenActivity, so the cleared filters stay
        // cleared after this screen closes.
        HomeScreenActivity.selectedSearchTags.clear();
        filtersLayout.removeAllViews();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("filtered_tags", new ArrayList<String>());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Only afterTextChanged acts; it runs both for typing and for setText, including the reset in
     * onTagSelected.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            query = editable.toString();
            if (query == null) {
                return;
            }
            // Non-empty text re-enables results and searches with the lower-cased text, e.g.
            // "Pizza" is sent as "pizza"; empty text hides the popup and clears its rows.
            if (!query.isEmpty()) {
                searchActive = true;
                search(query.toLowerCase());
            } else {
                searchActive = false;
                if (suggestionsPopup.isShowing()) {
                    suggestionsPopup.dismiss();
                }

                suggestions.clear();
                suggestionsAdapter.notifyDataSetChanged();
            }
        }
    };

    void refreshFilterTags() {
        // The chips and the ID list are both rebuilt from scratch, so they cannot drift from the
        // shared list and keep its order.
        selectedTagIds.clear();
        filtersLayout.removeAllViews();
        for (int i = 0; i < HomeScreenActivity.selectedSearchTags.size(); i++) {
            addTagView(HomeScreenActivity.selectedSearchTags.get(i));
            selectedTagIds.add(HomeScreenActivity.selectedSearchTags.get(i)._id);
        }
    }

    private void addTagView(final SearchTag tag) {
        final LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(tagLayoutParams);
        container.setBackgroundResource(R.drawable.rounded_orange);

        ImageButton closeButton = new ImageButton(this);
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setImageResource(R.drawable.close_small);
        // Resource 0 removes the button's default background so only the icon shows.
        closeButton.setBackgroundResource(0);

        TextView textView = new TextView(this);
        textView.setLayoutParams(tagTextParams);
        textView.setTextAppearance(this, R.style.text_14_black_center);
        textView.setText(tag.name);
        // Left padding of 5 dp separates the text from the chip's edge.
        textView.setPadding(dpToPx(5), 0, 0, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this chip's tag from the shared list, then rebuilds everything, so the
                // chip disappears along with its ID.
                HomeScreenActivity.selectedSearchTags.remove(tag);
                refreshFilterTags();
            }
        });
        container.addView(textView);
        container.addView(closeButton);
        filtersLayout.addView(container);
    }

    @Override
    public void onTagSelected(SearchTag tag) {
        // A tag picked a second time is toggled off rather than added twice.
        if (!HomeScreenActivity.selectedSearchTags.contains(tag)) {
            HomeScreenActivity.selectedSearchTags.add(tag);
        } else {
            HomeScreenActivity.selectedSearchTags.remove(tag);
        }
        // Emptying the box makes the watcher dismiss the popup and clear the suggestions.
        searchEditText.setText("");
        refreshFilterTags();
        DorrovelLog.logInfo("GLobalTags", selectedTagIds.toString());
    }
}
