/*
 * Drives the profile's favourite tabs through the app's own screens. Each test registers a new
 * account, adds likes with ProfileRun.call, and opens the profile through the drawer. It then
 * finds each tab's RecyclerView and checks that rows open, share and unlike. The helpers are used
 * as a chain: list finds a tab's list among the profile's child fragments, row brings a position
 * into view and returns one of its child views, and started clicks a view and returns the intent
 * that the home activity launched. Each test unlikes over HTTP, at its end, whatever likes are
 * still left.
 */
package in.dorrovel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.dorrovel.AppRun;
import in.dorrovel.R;
import in.dorrovel.activity.OrderFavFoodActivity;
import in.dorrovel.fragment.FavEateriesFragment;
import in.dorrovel.fragment.FavStoriesFragment;
import in.dorrovel.fragment.FavTopFoodFragment;
import in.dorrovel.fragment.ProfileFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 27: the profile's favourite tabs list the user's likes page by page; unlike, share, open. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * The tabs are nested fragments, so the search uses the profile's child fragment manager, not
     * the activity's. getView() must be non-null, so the tab's view must already exist. If no
     * instance of the class is attached, the test fails with an AssertionError naming the class.
     */
    private static RecyclerView list(ProfileFragment profile, Class<? extends Fragment> tab, int id) {
        for (Fragment f : profile.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return (RecyclerView) f.getView().findViewById(id);
        }
        throw new AssertionError(tab + " not shown");
    }

    private static View row(RecyclerView list, int position, int id) {
        // scrollToPosition only asks for a layout. Idling the main looper for 100 ms lets that
        // layout run, so that findViewHolderForAdapterPosition returns a bound holder instead of
        // null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static Intent started(View clicked) {
        clicked.performClick();
        // Reads from ProfileRun.home, so it only sees launches from the activity that the latest
        // openProfile set. getNextStartedActivity consumes the intent, so each call returns the
        // next launch or null.
        return shadowOf(ProfileRun.home).getNextStartedActivity();
    }

    @Test
    public void favouriteTopFoodsPageOpenTheirSheetAndUnlike() {
        String token = ProfileRun.freshToken();
        for (int i = 1; i <= 6; i++) ProfileRun.call("POST", "/api/liketopFood", token, "topFoodId=t" + i);
        ProfileFragment profile = ProfileRun.openProfile(token);
        RecyclerView foods = list(profile, FavTopFoodFragment.class, R.id.dorrovel_topfood_recycleview);
        // Each poll scrolls 3000 px to reach the end of the list, which makes the adapter load
        // further pages. The wait ends only once all six liked foods, t1 to t6, are in the
        // adapter.
        AppRun.waitFor(() -> {
            foods.scrollBy(0, 3000);
            return foods.getAdapter().getItemCount() == 6;
        });

        // The order button of row 0 starts the sheet, and the sheet is then launched for real. Its
        // name, dial number and coordinates come from the server's data for that food.
        Intent order = started(row(foods, 0, R.id.dorrovel_order_button));
        Activity sheet = AppRun.launch(order);
        assertTrue(sheet instanceof OrderFavFoodActivity);
        assertEquals("Butter Paneer", ((TextView) sheet.findViewById(R.id.tvFoodName)).getText().toString());
        sheet.findViewById(R.id.tvCall).performClick();
        Intent dial = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:020-5550101", dial.getDataString());
        sheet.findViewById(R.id.tvLocate).performClick();
        // Only the start of the geo URI, the coordinates, is checked; the query after "?" is not
        // checked.
        assertTrue(shadowOf(sheet).getNextStartedActivity().getDataString().startsWith("geo:18.5204,73.8567?"));

        // Tapping the like count on a liked row unlikes it and removes the row, so the count drops
        // from 6 to 5.
        row(foods, 0, R.id.like_count_text).performClick();
        AppRun.waitFor(() -> foods.getAdapter().getItemCount() == 5);
        // t1 was already unliked through the screen, so only t2 to t6 remain to be unliked here.
        for (int i = 2; i <= 6; i++) ProfileRun.call("POST", "/api/unliketopFood", token, "topFoodId=t" + i);
    }

    @Test
    public void favouriteStoriesAndEateriesShareOpenAndUnlike() {
        String token = ProfileRun.freshToken();
        ProfileRun.call("POST", "/api/likeStory", token, "storyId=s1");
        ProfileRun.call("POST", "/api/likeRestaurants", token, "restaurantId=r1");
        ProfileFragment profile = ProfileRun.openProfile(token);
        // A share target is registered for text/plain ACTION_SEND, so the package manager resolves
        // at least one activity when the app shares.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.ShareActivity";
        shadowOf(profile.getActivity().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        RecyclerView stories = list(profile, FavStoriesFragment.class, R.id.dorrovel_stories_recycleview);
        RecyclerView eateries = list(profile, FavEateriesFragment.class, R.id.dorrovel_eateries_recycleview);
        AppRun.waitFor(() -> stories.getAdapter().getItemCount() == 1 && eateries.getAdapter().getItemCount() == 1);

        // Both intents are kept because receiveResult, further down, must be given the exact
        // intents that started the story and the eatery.
        Intent story = started(row(stories, 0, R.id.read_more)), eatery = started(row(eateries, 0, R.id.dorrovel_order_button));
        assertEquals("s1", story.getStringExtra("storyId"));
        assertEquals("r1", eatery.getStringExtra("eateryId"));
        // Each list holds one item, so row 0 is the liked one. The steps are share, wait for the
        // chooser, unlike, then wait for the list to empty.
        for (RecyclerView list : new RecyclerView[] {stories, eateries}) {
            row(list, 0, R.id.share_count_text).performClick();
            AppRun.waitFor(() -> {
                // The chooser may start after some asynchronous work, so launches are polled.
                // Launches that are not choosers are consumed and skipped.
                Intent next = shadowOf(ProfileRun.home).getNextStartedActivity();
                return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
            });
            row(list, 0, R.id.like_count_text).performClick();
            AppRun.waitFor(() -> list.getAdapter().getItemCount() == 0);
        }

        // Liked again elsewhere: coming back from the story and the eatery reloads both tabs, and
        // their no-result text goes away.
        ProfileRun.call("POST", "/api/likeStory", token, "storyId=s1");
        ProfileRun.call("POST", "/api/likeRestaurants", token, "restaurantId=r1");
        // Delivering RESULT_OK to the two saved requests makes the tabs reload, which shows the
        // likes that were added again over HTTP.
        shadowOf(ProfileRun.home).receiveResult(story, Activity.RESULT_OK, null);
        shadowOf(ProfileRun.home).receiveResult(eatery, Activity.RESULT_OK, null);
        AppRun.waitFor(() -> stories.getAdapter().getItemCount() == 1 && eateries.getAdapter().getItemCount() == 1);
        for (RecyclerView list : new RecyclerView[] {stories, eateries}) {
            // The no-result text is found two levels above the RecyclerView, so this check depends
            // on the list being nested exactly that deep in its tab's layout.
            assertEquals(View.GONE, ((View) list.getParent().getParent()).findViewById(R.id.tvNoResult).getVisibility());
        }
        // Removes the likes that were added again, leaving the account with no likes.
        ProfileRun.call("POST", "/api/unlikeStory", token, "storyId=s1");
        ProfileRun.call("POST", "/api/unlikeRestaurants", token, "restaurantId=r1");
    }
}
