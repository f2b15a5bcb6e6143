/*
 * Robolectric tests of tag filtering on the home tabs. filter opens the filter screen from the
 * floating button, taps one tag, presses apply or remove, then hands that screen's result back to
 * the home screen with receiveResult. type and tap drive the search screen's suggestion popup,
 * whose picked tags return to the home screen the same way. Each test then waits for a tab list to
 * reload with the filtered rows.
 */
package in.dorrovel.home;

import static in.dorrovel.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import in.dorrovel.AppRun;
import in.dorrovel.R;
import in.dorrovel.activity.HomeScreenActivity;
import in.dorrovel.activity.SearchScreenActivity;
import in.dorrovel.fragment.HomeScreenFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Jobs 12 and 13 (and job 9's no-results text): tags picked in FilterActivity or the search screen reload the tabs. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    @Test
    public void filtersApplyAndClear() {
        HomeScreenActivity home = start();
        RecyclerView list = list(home, 0);
        View root = tab(home, 0).getView();
        filter(home, 0, 3, R.id.apply_filter);   // Cuisine: Bakery
        until(() -> "Almond Croissant".equals(text(row(list, 0), R.id.dish_text)));
        // The apply text is read after the tap, so it counts Dinner plus the Bakery tag carried
        // over from the earlier filter; the double space is part of the expected string.
        assertEquals("Apply 2  Filters", filter(home, 1, 2, R.id.apply_filter));   // and Meal: Dinner
        // Bakery and Dinner together match nothing, so the tab shows the no-results text.
        until(() -> root.findViewById(R.id.tvNoResult).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.no_results_found), text(root, R.id.tvNoResult));
        // -1 skips tapping any tag and only presses remove, clearing this tab's filters.
        filter(home, -1, 0, R.id.remove_filter);
        // Until the reload arrives, row 0 is the poll left from the empty result, with no dish text.
        until(() -> {
            View first = row(list, 0);
            return first.findViewById(R.id.dish_text) != null && "Butter Paneer".equals(text(first, R.id.dish_text));
        });
        assertEquals(View.GONE, root.findViewById(R.id.tvNoResult).getVisibility());
        ((HomeScreenFragment) home.getCurrentFragment()).viewPager.setCurrentItem(2);
        RecyclerView eateries = list(home, 2);
        filter(home, 0, 3, R.id.apply_filter);   // the eateries tab's own filters: Bakery
        // Both conditions are needed, since the list already holds rows before the filtered page
        // replaces them.
        until(() -> eateries.getAdapter().getItemCount() == 2 && "The Crumb Bakehouse".equals(text(row(eateries, 0), R.id.tvEateryName)));
        assertEquals("Butter Paneer", text(row(list, 0), R.id.dish_text));
    }

    @Test
    public void searchOpensResultsAndItsTagsFilterTheTabs() {
        HomeScreenActivity home = start();
        RecyclerView list = list(home, 0);
        home.findViewById(R.id.etSearchView).performClick();
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The search box starts the search screen for a result with request code 304, and that
        // request's intent is then launched as its own activity.
        assertEquals(304, request.requestCode);
        SearchScreenActivity search = (SearchScreenActivity) AppRun.launch(request.intent);
        assertEquals("Saffron Court-Restaurants|The Biryani Map-Stories|Biryani-Tags|", type(search, "Biryani"));
        // Each query offers a restaurant, a story and a tag. Tapping the tag row (2) adds it as a
        // filter, closes the popup and empties the box.
        tap(search, 2);
        assertFalse(search.suggestionsPopup.isShowing());
        assertEquals("", search.searchEditText.getText().toString());
        assertEquals("The Crumb Bakehouse-Restaurants|Bread Before Sunrise-Stories|Desserts-Tags|", type(search, "DESSERT"));
        tap(search, 2);
        // Two tag taps leave two chips in flFilters.
        assertEquals(2, ((ViewGroup) search.findViewById(R.id.flFilters)).getChildCount());
        assertEquals("Copper Ladle-Restaurants|", type(search, "copper"));
        // Tapping a restaurant row opens its eatery screen directly instead of adding a filter.
        tap(search, 0);
        Intent eatery = shadowOf(search).getNextStartedActivity();
        assertEquals("in.dorrovel.activity.SingleEateryActivity", eatery.getComponent().getClassName());
        assertEquals("r1", eatery.getStringExtra("eateryId"));

        search.findViewById(R.id.bApplyFilter).performClick();
        Intent result = shadowOf(search).getResultIntent();
        // The result lists the picked tags' ids in tap order, Biryani then Desserts.
        assertEquals(Arrays.asList("tg6", "tg12"), result.getSerializableExtra("filtered_tags"));
        shadowOf(home).receiveResult(request.intent, shadowOf(search).getResultCode(), result);
        // The search box sums up the tags as the first tag's name plus a count of the rest.
        assertEquals("Biryani +1 more", text(home.getWindow().getDecorView(), R.id.etSearchView));
        until(() -> "Almond Croissant".equals(text(row(list, 0), R.id.dish_text)));
    }

    @Test
    public void emptyingTheSearchBoxClosesThePopup() {
        HomeScreenActivity home = start();
        home.findViewById(R.id.etSearchView).performClick();
        SearchScreenActivity search = (SearchScreenActivity) AppRun.next(home);
        type(search, "biryani");
        // Emptying the box after the popup has shown must hide it again.
        search.searchEditText.setText("");
        assertFalse(search.suggestionsPopup.isShowing());
    }

    /** Opens the tab's filters, taps a tag of a filter (none when filter is -1) then a button; returns the apply text. */
    private static String filter(HomeScreenActivity home, int filter, int tag, int button) {
        home.findViewById(R.id.fab).performClick();
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        Activity filters = AppRun.launch(request.intent);
        frames(50);
        if (filter >= 0) {
            ListView rows = filters.findViewById(R.id.lvFilters);
            ((ViewGroup) rows.getChildAt(filter).findViewById(R.id.flFilters)).getChildAt(tag).performClick();
        }
        String apply = ((Button) filters.findViewById(R.id.apply_filter)).getText().toString();
        filters.findViewById(button).performClick();
        // The result goes back under the request's own intent and the filter screen's result code.
        shadowOf(home).receiveResult(request.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        return apply;
    }

    /** Types a query; returns the popup's rows once shown, "title-category|" each. */
    private static String type(SearchScreenActivity search, String query) {
        search.searchEditText.setText(query);
        // The popup must be showing and its list must have children, since the rows are laid out
        // only after the popup opens.
        until(() -> search.suggestionsPopup.isShowing() && search.suggestionsPopup.getListView().getChildCount() > 0);
        ListView rows = search.suggestionsPopup.getListView();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.append(text(rows.getChildAt(i), R.id.tvTitle)).append(text(rows.getChildAt(i), R.id.tvCategory)).append('|');
        }
        return shown.toString();
    }

    private static void tap(SearchScreenActivity search, int row) {
        search.suggestionsPopup.getListView().getChildAt(row).findViewById(R.id.rlSearchLayout).performClick();
    }
}
