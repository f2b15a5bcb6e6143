/*
 * Robolectric tests of the home screen's three tab lists, run against the data AppRun serves. Each
 * test starts the home screen, waits for a tab's first page with Home.list, then reads and taps
 * rows through Home's row, like and share helpers. opened checks the activity that a tap started
 * for a result, including its request code. The poll-row test instead builds the adapters directly
 * and binds one view holder twice, to show that recycling it drops options left from the earlier
 * poll.
 */
package in.dorrovel.home;

import static in.dorrovel.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import in.dorrovel.AppRun;
import in.dorrovel.R;
import in.dorrovel.activity.HomeScreenActivity;
import in.dorrovel.adapter.StoryPollAdapter;
import in.dorrovel.adapter.TopFoodAdapter;
import in.dorrovel.model.Option;
import in.dorrovel.model.Poll;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9, 10, 11 and 15: the three tabs' lists, likes, paging and polls, the rating dialog, sharing, what they open. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void topFoodsLikeOpenRateAndOrder() {
        HomeScreenActivity home = start();
        RecyclerView list = list(home, 0);
        assertEquals("Butter Paneer", text(row(list, 0), R.id.dish_text));
        assertNotNull(((ImageView) row(list, 0).findViewById(R.id.dish_image)).getDrawable());
        // Row 3 is liked, then unliked: like returns the count once it moves, so n becomes n + 1
        // and then n again.
        int likes = likes(list, 3);
        assertEquals(likes + 1, like(list, 3));
        assertEquals(likes, like(list, 3));

        row(list, 0).findViewById(R.id.dorrovel_order_button).performClick();
        // The order button starts eatery r1's screen directly with request code 200, while the
        // card tap below opens a rating dialog activity first.
        opened(home, "in.dorrovel.activity.SingleEateryActivity", "eateryId", "r1", 200);
        row(list, 0).findViewById(R.id.cardview_rl).performClick();
        Activity dialog = AppRun.next(home);
        dialog.findViewById(R.id.bRate).performClick();
        // Rating with no stars shows the review_empty toast; a rating has to be set before the
        // rate call goes through.
        assertEquals(dialog.getString(R.string.review_empty), ShadowToast.getTextOfLatestToast());
        ((RatingBar) dialog.findViewById(R.id.rbRating)).setRating(10);
        dialog.findViewById(R.id.bRate).performClick();
        until(() -> dialog.getString(R.string.successfully_reviewd).equals(ShadowToast.getTextOfLatestToast()));
        // The rating text is read only after the success toast, so it shows the state once the
        // review has been handled.
        assertEquals("4.5", text(dialog.getWindow().getDecorView(), R.id.rating_text));
        dialog.findViewById(R.id.bOrderNow).performClick();
        assertTrue(dialog.isFinishing());
        // -1 is the request code recorded for a plain startActivity, so the dialog opens the
        // eatery without asking for a result while it finishes itself.
        opened(dialog, "in.dorrovel.activity.SingleEateryActivity", "eateryId", "r1", -1);
    }

    @Test
    public void topFoodsPagingStopsOnceAPageComesBackEmpty() {
        HomeScreenActivity home = start();
        RecyclerView list = list(home, 0);
        View root = tab(home, 0).getView();
        int first = list.getAdapter().getItemCount();
        // Showing the last row loads the next page, and a count of exactly first + 1 shows that
        // page held one item.
        row(list, first - 1);
        until(() -> list.getAdapter().getItemCount() == first + 1);
        row(list, first);
        // Showing the new last row asks for a further page; the spinner hiding marks that page as
        // having come back empty.
        until(() -> root.findViewById(R.id.pgLoading).getVisibility() == View.GONE);
        list.scrollToPosition(0);
        row(list, first);
        assertEquals(View.GONE, root.findViewById(R.id.pgLoading).getVisibility());
        // Scrolling away and back to the end must not load again: the spinner stays hidden, the
        // count stays at first + 1, and an empty later page does not bring up the no-results text.
        assertEquals(first + 1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, root.findViewById(R.id.tvNoResult).getVisibility());
    }

    @Test
    public void aSecondLikeBeforeTheAnswerShowsTheServersMessage() {
        RecyclerView list = list(start(), 0);
        int likes = likes(list, 4);
        View like = row(list, 4).findViewById(R.id.like_count_text);
        // Two taps go out before the first answer. The first counts as a like and the second gets
        // Already liked from the server, so the count ends one higher rather than back where it
        // was.
        like.performClick();
        like.performClick();
        until(() -> "Already liked".equals(ShadowToast.getTextOfLatestToast()) && likes(list, 4) == likes + 1);
        // A later tap unlikes, which shows the server holds exactly one like from the double tap.
        assertEquals(likes, like(list, 4));
    }

    @Test
    public void storiesLikeShareAndOpen() {
        HomeScreenActivity home = start();
        RecyclerView list = list(home, 1);
        assertEquals("A Morning of Dosas", text(row(list, 0), R.id.tvTitle));
        assertEquals("@meera_writes", text(row(list, 0), R.id.tvProfileHandle));
        int likes = likes(list, 1);
        assertEquals(likes + 1, like(list, 1));
        assertEquals(likes, like(list, 1));
        // Row 2's story is shared, and its link names it by objId s3 and contentType story.
        String link = share(home, row(list, 2).findViewById(R.id.share_count_text));
        assertTrue(link, link.startsWith("https://dorrovel.app.link/?") && link.contains("objId=s3&contentType=story"));
        row(list, 0).findViewById(R.id.cardview_rl).performClick();
        // A card tap on story s1 starts the story screen for a result with request code 102.
        opened(home, "in.dorrovel.activity.SingleStoryActivity", "storyId", "s1", 102);
    }

    @Test
    public void answeringThePollShowsProgressAndASecondAnswerFails() {
        HomeScreenActivity home = start();
        RecyclerView list = list(home, 1);
        // Scrolling to row 5 brings the list's end into view, and the wait for 7 items lets the
        // next page arrive before the poll is answered.
        View poll = row(list, 5);
        until(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("What makes the best breakfast?", text(poll, R.id.tvTitle));
        RecyclerView options = poll.findViewById(R.id.rvPoll);
        // The second option's view is taken before answering, so it can still be tapped while the
        // first answer is pending.
        View second = options.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvTextOption);
        options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTextOption).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(home.getString(R.string.progress_registering_poll), shadowOf(progress).getMessage());
        second.performClick();
        until(() -> home.getString(R.string.failed_poll_response).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed second answer the poll row is removed: the count drops to 6 and row 5
        // becomes the next story.
        until(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("Paneer, Five Ways", text(row(list, 5), R.id.tvTitle));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aPollRowRecycledForAPollWithoutOptionsDropsTheOldOptions() {
        HomeScreenActivity home = start();
        RecyclerView list = list(home, 1);
        // asked has one option and an option type of text, while bare has no options. Binding bare
        // into the holder that showed asked must leave rvPoll with no adapter.
        Poll asked = new Poll(), bare = new Poll();
        asked.question = "Tea or coffee?";
        asked.optionType = "text";
        asked.options = new ArrayList<>(Arrays.asList(new Option()));
        bare.question = "Which city next?";
        ArrayList<Object> polls = new ArrayList<>(Arrays.asList(asked, bare));
        // Both adapters get the same list and view type 1, which this test uses for poll rows.
        // Binding one holder to position 0 and then position 1 mimics recycling.
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{new StoryPollAdapter(home, polls), new TopFoodAdapter(home, polls, 0)}) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 1);
            adapter.bindViewHolder(row, 0);
            adapter.bindViewHolder(row, 1);
            assertEquals("Which city next?", text(row.itemView, R.id.tvTitle));
            assertNull(((RecyclerView) row.itemView.findViewById(R.id.rvPoll)).getAdapter());
        }
    }

    @Test
    public void eateriesPollPagingLikeShareAndOpen() throws Exception {
        HomeScreenActivity home = start();
        RecyclerView list = list(home, 2);
        assertEquals("Copper Ladle", text(row(list, 0), R.id.tvEateryName));
        assertEquals("Where would you go tonight?", text(row(list, 5), R.id.tvTitle));
        // Eatery row 5 is a poll whose option list holds three options.
        assertEquals(3, ((RecyclerView) row(list, 5).findViewById(R.id.rvPoll)).getAdapter().getItemCount());
        until(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("Saffron Court", text(row(list, 6), R.id.tvEateryName));
        int likes = likes(list, 2);
        assertEquals(likes + 1, like(list, 2));
        assertEquals(likes, like(list, 2));
        // The link is URL-decoded so that its $og_title and $desktop_url parameters can be matched
        // as plain text.
        String link = URLDecoder.decode(share(home, row(list, 0).findViewById(R.id.share_count_text)), "UTF-8");
        assertTrue(link, link.contains("$og_title=Copper Ladle&")
                && link.contains("$desktop_url=https://www.foodapp.example/restaurant/Sundarpur/Copper_Ladle/r1&objId=r1&contentType=eateries"));
        row(list, 0).findViewById(R.id.flCard).performClick();
        opened(home, "in.dorrovel.activity.SingleEateryActivity", "eateryId", "r1", 105);
    }

    /**
     * Takes the next activity that the given activity started for a result, so each call uses up
     * one recorded start; a requestCode of -1 matches a plain startActivity.
     */
    private static void opened(Activity home, String screen, String key, String id, int requestCode) {
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(screen, started.intent.getComponent().getClassName());
        assertEquals(id, started.intent.getStringExtra(key));
        assertEquals(requestCode, started.requestCode);
    }
}
