/*
 * Checks the eatery screen against server data: details, hours and the open-now label, tags, menu,
 * suggestions, the like toggle, the dial and map intents, and reviews with votes and posting. The
 * open-now label depends on local time, so localTime moves the default time zone before an eatery
 * is opened. The @After restores the zone saved when the test instance was built. Data loads
 * asynchronously, so each step waits with AppRun.waitFor before asserting.
 */
package in.dorrovel.eatery;

import static in.dorrovel.eatery.EateryRun.count;
import static in.dorrovel.eatery.EateryRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import in.dorrovel.AppRun;
import in.dorrovel.R;
import in.dorrovel.activity.SingleEateryActivity;
import in.dorrovel.customviews.FlowLayout;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17 and 18: the eatery page and its reviews. */
@RunWith(RobolectricTestRunner.class)
public class EateryTest {

    /**
     * Captured when the instance is built, before any localTime call changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the device clock's zone so that the local time of day is hour:minute. */
    private static void localTime(int hour, int minute) {
        // utc is the current minute of the UTC day (0 to 1439). offset is (target − utc) mod 1440,
        // made non-negative by adding 1440 and taking the mod again. For example, at 22:00 UTC
        // (1320) with a target of 13:00 (780): −540 becomes 900, so the zone is GMT+15:00. Offsets
        // therefore always lie between 00:00 and 23:59 ahead of UTC.
        long utc = System.currentTimeMillis() / 60000 % 1440, offset = ((hour * 60 + minute - utc) % 1440 + 1440) % 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
    }

    @Test
    public void eateryPageShowsDetailsTimingsTagsMenuSimilarLikeAndCall() {
        // At 13:00 local time this eatery is expected to read open_now.
        localTime(13, 0);
        SingleEateryActivity eatery = EateryRun.open("r1");
        assertEquals("Copper Ladle", text(eatery, R.id.tvRestaurantName));
        assertEquals("Old Market, Sundarpur", text(eatery, R.id.tvAddress));
        assertEquals(eatery.getString(R.string.open_now), text(eatery, R.id.tvOpen));
        FlowLayout tags = (FlowLayout) eatery.findViewById(R.id.dorrovel_menu_fl);
        assertEquals(3, tags.getChildCount());
        assertEquals("North Indian", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals(2, count(eatery, R.id.dorrovel_eateries_menu));
        assertEquals(4, ((android.support.v4.view.ViewPager) eatery.findViewById(R.id.vpSuggestedEateries)).getAdapter().getCount());

        final RecyclerView timings = (RecyclerView) eatery.findViewById(R.id.rvRestaurantTiming);
        // Before bTime is pressed the list holds one row. After it, there are seven rows, Sunday
        // first, and the second row shows two ranges joined by a comma.
        assertEquals(1, timings.getAdapter().getItemCount());
        eatery.findViewById(R.id.bTime).performClick();
        AppRun.waitFor(() -> timings.getChildCount() == 7);
        assertEquals(eatery.getString(R.string.day_sun), ((TextView) timings.getChildAt(0).findViewById(R.id.tvDay)).getText().toString());
        assertEquals("11:30 AM - 03:00 PM, 07:00 PM - 11:00 PM", ((TextView) timings.getChildAt(1).findViewById(R.id.tvTiming)).getText().toString());

        final TextView like = (TextView) eatery.findViewById(R.id.like_count_text);
        int likes = Integer.parseInt(like.getText().toString());
        // The step follows the loaded like state: a like adds one and an unlike removes one. The
        // second click must return the count to where it started.
        int step = eatery.eatery.isLikedByMe ? -1 : 1;
        like.performClick();
        // The label is enabled again once the like request has ended, so the count is read only
        // after that.
        AppRun.waitFor(like::isEnabled);
        assertEquals(likes + step, Integer.parseInt(like.getText().toString()));
        like.performClick();
        AppRun.waitFor(like::isEnabled);
        assertEquals(likes, Integer.parseInt(like.getText().toString()));

        eatery.findViewById(R.id.call).performClick();
        // Dial carries a tel: URI with the eatery's phone. Locate builds a geo: URI with the
        // coordinates twice and the name as its label.
        Intent dial = shadowOf(eatery).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:020-5550101", dial.getDataString());
        eatery.findViewById(R.id.locate).performClick();
        assertEquals("geo:18.5204,73.8567?q=18.5204,73.8567(Copper Ladle)", shadowOf(eatery).getNextStartedActivity().getDataString());
    }

    @Test
    public void openNowFollowsTodaysRangesAcrossMidnight() {
        // 04:00 is outside r1's hours. r5's ranges cross midnight, so both 23:30 and 00:15 must
        // read open_now.
        localTime(4, 0);
        SingleEateryActivity early = EateryRun.open("r1");
        assertEquals(early.getString(R.string.closed_now), text(early, R.id.tvOpen));
        localTime(23, 30);
        // The zone is changed before each open, so each screen reads the new local time.
        assertEquals(early.getString(R.string.open_now), text(EateryRun.open("r5"), R.id.tvOpen));
        localTime(0, 15);
        assertEquals(early.getString(R.string.open_now), text(EateryRun.open("r5"), R.id.tvOpen));
    }

    @Test
    public void reviewsPageVoteAndPostWithScore() {
        final SingleEateryActivity eatery = EateryRun.open("r1");
        // The first page holds five reviews. Show more loads a sixth and is then gone.
        AppRun.waitFor(() -> count(eatery, R.id.dorrovel_eatery_recycleview) == 5);
        // The reviews' "show more" (the gallery's "more" card holds a bShowMore too).
        View more = ((View) eatery.findViewById(R.id.pbShowMore).getParent()).findViewById(R.id.bShowMore);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        AppRun.waitFor(() -> count(eatery, R.id.dorrovel_eatery_recycleview) == 6);
        assertEquals(View.GONE, more.getVisibility());

        final SingleEateryActivity bakery = EateryRun.open("r4");
        // A score of 7 goes on the form's own bar, which scoreBar finds.
        scoreBar(bakery).setRating(7);
        ((EditText) bakery.findViewById(R.id.etComment)).setText("Flaky croissants");
        bakery.findViewById(R.id.tvCommentPost).performClick();
        final RecyclerView reviews = (RecyclerView) bakery.findViewById(R.id.dorrovel_eatery_recycleview);
        // The posted review appears as the first row with its score, and the comment field is then
        // cleared.
        AppRun.waitFor(() -> reviews.getChildCount() > 0 && "Flaky croissants".equals(rowText(reviews, R.id.tvComment)));
        assertEquals(7f, ((RatingBar) reviews.getChildAt(0).findViewById(R.id.rbRating)).getRating(), 0f);
        assertEquals("", text(bakery, R.id.etComment));

        reviews.getChildAt(0).findViewById(R.id.tvUpvote).performClick();
        // After an upvote and then a downvote, the downvote count is 1 and the upvote count is
        // back to 0, so one vote replaces the other.
        AppRun.waitFor(() -> "1".equals(rowText(reviews, R.id.tvUpvote)));
        reviews.getChildAt(0).findViewById(R.id.tvDownVote).performClick();
        AppRun.waitFor(() -> "1".equals(rowText(reviews, R.id.tvDownVote)));
        assertEquals("0", rowText(reviews, R.id.tvUpvote));

        bakery.onBackPressed();
        // Back reports RESULT_OK to whichever screen opened this one.
        assertEquals(Activity.RESULT_OK, shadowOf(bakery).getResultCode());
    }

    @Test
    public void reviewWithoutTextOrScoreIsRefused() {
        SingleEateryActivity eatery = EateryRun.open("r3");
        // A post with neither text nor score is refused with review_empty. Text without a score is
        // refused the same way, so two toasts in total. No dialog appears.
        eatery.findViewById(R.id.tvCommentPost).performClick();
        assertEquals(eatery.getString(R.string.review_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) eatery.findViewById(R.id.etComment)).setText("No score given");
        eatery.findViewById(R.id.tvCommentPost).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(eatery.getString(R.string.review_empty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The review's score bar: the RatingBar beside the review input (each review row holds one too). */
    private static RatingBar scoreBar(Activity eatery) {
        // Climbs two levels from etComment to the form, then scans its children from index 0 and
        // returns the first RatingBar.
        ViewGroup form = (ViewGroup) eatery.findViewById(R.id.etComment).getParent().getParent();
        for (int i = 0; ; i++) {
            if (form.getChildAt(i) instanceof RatingBar) {
                return (RatingBar) form.getChildAt(i);
            }
        }
    }

    private static String rowText(RecyclerView list, int id) {
        // Reads from the first laid-out row, where a newly posted review appears.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }
}
