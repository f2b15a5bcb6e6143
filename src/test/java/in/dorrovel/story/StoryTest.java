/*
 * Opens SingleStoryActivity with a "storyId" extra and checks story pages from the server's data.
 * It covers the header, tags, HTML body, images, like toggling, sharing, the author and
 * similar-story pagers, suggested foods, and the comment list with paging, votes and posting.
 * Before each test the token-asha session is stored in preferences. The failure tests later swap
 * in an expired token once the page has loaded, so the next request is refused. open returns only
 * after the title is filled. Likes, votes, comments and images arrive asynchronously, so later
 * checks poll with AppRun.waitFor.
 */
package in.dorrovel.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import in.dorrovel.AppRun;
import in.dorrovel.R;
import in.dorrovel.activity.SingleStoryActivity;
import in.dorrovel.activity.SuggestedTopFoodActivity;
import in.dorrovel.helper.PrefsHelper;
import in.dorrovel.model.Gallery;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 23 and 24: a story page and its comments, opened with the intent the app builds for a story. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    /** Before the application is made, so that its Cloudinary image addresses point at the stand-in too. */
    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void signIn() {
        // Robolectric gives each test a new application, so the token is stored again before every
        // test.
        PrefsHelper.saveValue(RuntimeEnvironment.getApplication(), "access_token", "token-asha");
    }

    /** As HomeScreenActivity.openItem, the stories tab, search and the pager open a story: extra "storyId". */
    private static Activity open(String storyId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleStoryActivity.class);
        intent.putExtra("storyId", storyId);
        Activity story = AppRun.launch(intent);
        // A non-empty title marks the story as loaded, so callers can read the page's fields
        // straight away.
        AppRun.waitFor(() -> text(story, R.id.tvTitle).length() > 0);
        return story;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static int pixel(ImageView view) {
        // The view is drawn into a bitmap of its laid-out size, and the centre pixel is sampled.
        // Width and height must be non-zero, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The colour of a plain image that the stand-in serves. */
    private static int served(String path) throws IOException {
        try (InputStream in = new URL(AppRun.server() + path).openStream()) {
            // The served image is one plain colour, so pixel (0,0) stands for the whole image. It
            // is compared with the centre of the ImageView that shows it.
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    private static ViewGroup comments(Activity a) {
        // The comment list is found under the stories RecyclerView id.
        return a.findViewById(R.id.dorrovel_stories_recycleview);
    }

    @Test
    public void storyPageShowsStoryLikesSharesAndOpensMore() throws IOException {
        Activity a = open("s3");
        assertEquals("The Biryani Map", text(a, R.id.tvTitle));
        assertEquals("Meera Iyer", text(a, R.id.tvProfileName));
        assertEquals("@meera_writes", text(a, R.id.tvProfileHandle));
        ViewGroup tags = a.findViewById(R.id.dorrovel_menu_fl);
        assertEquals(3, tags.getChildCount());
        assertEquals("Biryani", ((TextView) tags.getChildAt(0)).getText().toString());
        // The WebView's last loaded HTML must contain the story text wrapped in storyContainer,
        // plus the Android.returnResult bridge call.
        String html = shadowOf((WebView) a.findViewById(R.id.wvSingleStoryContent)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<div class=\"storyContainer\"><p>Three pots, three styles"));
        assertTrue(html.contains("Android.returnResult"));
        assertEquals("1", text(a, R.id.comment_count_text));
        int hero = served("/img/s3.png"), picture = served("/img/a1.png");
        // Both images count as shown once each view's centre matches its served image's colour.
        AppRun.waitFor(() -> pixel(a.findViewById(R.id.ivStoryImage)) == hero && pixel(a.findViewById(R.id.ivProfilePic)) == picture);

        TextView like = a.findViewById(R.id.like_count_text);
        // The like is a toggle. The first tap moves the count by exactly one, up or down depending
        // on the account's current state, and the view stays disabled until the reply comes. The
        // second tap brings the count back, so likes end where they began.
        int likes = Integer.parseInt(like.getText().toString());
        like.performClick();
        AppRun.waitFor(() -> like.isEnabled() && !like.getText().toString().equals("" + likes));
        assertEquals(1, Math.abs(Integer.parseInt(like.getText().toString()) - likes));
        like.performClick();
        AppRun.waitFor(() -> like.isEnabled() && like.getText().toString().equals("" + likes));

        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.chat";
        target.activityInfo.name = "com.example.chat.Send";
        // A share target is registered for text/plain. The share intent inside the chooser is
        // expected to be aimed at that package, and its text to carry the story's objId and
        // contentType query.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        a.findViewById(R.id.share_count_text).performClick();
        // peekNextStartedActivity does not consume, so getNextStartedActivity on the next line
        // still returns the chooser.
        AppRun.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.chat", share.getComponent().getPackageName());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("objId=s3&contentType=story"));

        ViewPager author = a.findViewById(R.id.vpAuthor);
        assertEquals("More from Meera Iyer", text(a, R.id.tvAuthor));
        assertEquals("A Morning of Dosas", text(author.getChildAt(0), R.id.tvTitle));
        // Tapping the first page of the author pager opens that story with its id in "storyId".
        author.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("s1", next.getStringExtra("storyId"));
        ViewPager similar = a.findViewById(R.id.vpStories);
        similar.getChildAt(0).performClick();
        // The first page of the similar-stories pager is opened for real through open, and its
        // title is checked.
        assertEquals("Paneer, Five Ways", text(open(shadowOf(a).getNextStartedActivity().getStringExtra("storyId")), R.id.tvTitle));

        a.findViewById(R.id.fab).performClick();
        Intent foods = shadowOf(a).getNextStartedActivity();
        assertEquals(SuggestedTopFoodActivity.class.getName(), foods.getComponent().getClassName());
        // Two suggested foods travel in the intent as a serialized list, and the launched
        // activity's list shows both.
        assertEquals(2, ((ArrayList<?>) foods.getSerializableExtra("topFoods")).size());
        assertEquals(2, ((RecyclerView) AppRun.launch(foods).findViewById(R.id.dorrovel_topfood_recycleview)).getAdapter().getItemCount());
    }

    @Test
    public void commentsPageVoteAndPost() {
        Activity a = open("s1");
        int count = Integer.parseInt(text(a, R.id.comment_count_text));
        assertEquals(count + " Comments", text(a, R.id.tvNoOfComments));
        // The first page shows at most 5 comments, and Show More raises the limit to 10. Math.min
        // covers stories with fewer comments: a count of 3 gives 3 both times.
        AppRun.waitFor(() -> comments(a).getChildCount() == Math.min(5, count));
        a.findViewById(R.id.bShowMore).performClick();
        AppRun.waitFor(() -> comments(a).getChildCount() == Math.min(10, count));

        View row = comments(a).getChildAt(0);
        int up = Integer.parseInt(text(row, R.id.tvUpvote)), down = Integer.parseInt(text(row, R.id.tvDownVote));
        row.findViewById(R.id.tvUpvote).performClick();
        // Row 0 is looked up again on each poll, because the list may rebind its rows when a vote
        // updates.
        AppRun.waitFor(() -> text(comments(a).getChildAt(0), R.id.tvUpvote).equals("" + (up + 1)));
        comments(a).getChildAt(0).findViewById(R.id.tvDownVote).performClick();
        AppRun.waitFor(() -> text(comments(a).getChildAt(0), R.id.tvDownVote).equals("" + (down + 1)));
        // A downvote after an upvote replaces it, so the upvote count returns to its starting
        // value.
        assertEquals("" + up, text(comments(a).getChildAt(0), R.id.tvUpvote));

        ((TextView) a.findViewById(R.id.etComment)).setText("Lovely read, going this Sunday.");
        a.findViewById(R.id.tvCommentPost).performClick();
        // While the post request runs, a progress dialog shows the posting message; it closes when
        // the reply arrives.
        Dialog posting = ShadowDialog.getLatestDialog();
        assertTrue(posting.isShowing());
        assertEquals(a.getString(R.string.posting_comment), shadowOf((ProgressDialog) posting).getMessage().toString());
        AppRun.waitFor(() -> !posting.isShowing());
        // The new comment appears first, under the signed-in account's name. The count rises by
        // one and the input is cleared.
        AppRun.waitFor(() -> text(comments(a).getChildAt(0), R.id.tvComment).equals("Lovely read, going this Sunday."));
        assertEquals("Asha Verma", text(comments(a).getChildAt(0), R.id.tvProfileName));
        assertEquals("" + (count + 1), text(a, R.id.comment_count_text));
        assertEquals("", text(a, R.id.etComment));
    }

    /** Tapping the hero image first opens the gallery on the hero image. */
    @Test
    public void heroImageOpensGalleryOnIt() {
        Activity a = open("s3");
        a.findViewById(R.id.ivStoryImage).performClick();
        ArrayList<Gallery> shown = shadowOf(a).getNextStartedActivity().getParcelableArrayListExtra("imageUrl");
        assertEquals(1, shown.size());
        // Only the hero image is listed, matched by its path at the end of the URL.
        assertTrue(shown.get(0).url.endsWith("/img/s3.png"));
    }

    /** More comments that fail to load (here the session has ended) say so and can be asked for again. */
    @Test
    public void failedMoreCommentsCanBeRetried() {
        Activity a = open("s1");
        AppRun.waitFor(() -> comments(a).getChildCount() == 5);
        // The token is swapped after the first five comments have loaded, so only the Show More
        // request is refused.
        PrefsHelper.saveValue(a, "access_token", "token-expired");
        a.findViewById(R.id.bShowMore).performClick();
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // After the failure the spinner is hidden and the Show More button is visible again, so
        // another tap retries.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.pbShowMore).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bShowMore).getVisibility());
    }

    /** An empty comment is refused by the app; one of spaces only by the server, whose message shows. */
    @Test
    public void emptyCommentIsRefused() {
        Activity a = open("s2");
        a.findViewById(R.id.tvCommentPost).performClick();
        // An empty input is refused before any request is sent, so no progress dialog was ever
        // created.
        assertEquals(a.getString(R.string.enter_some_comment), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        ((TextView) a.findViewById(R.id.etComment)).setText("   ");
        a.findViewById(R.id.tvCommentPost).performClick();
        // Spaces only are sent to the server. Its refusal text becomes the toast, and the progress
        // dialog is closed.
        AppRun.waitFor(() -> "Comment can not be empty".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A vote the server refuses (here the session has ended) shows its message and moves no count. */
    @Test
    public void failedVoteShowsServerMessage() {
        Activity a = open("s2");
        AppRun.waitFor(() -> comments(a).getChildCount() > 0);
        String up = text(comments(a).getChildAt(0), R.id.tvUpvote);
        PrefsHelper.saveValue(a, "access_token", "token-expired");
        comments(a).getChildAt(0).findViewById(R.id.tvUpvote).performClick();
        AppRun.waitFor(() -> "Your session has ended, please log in again".equals(ShadowToast.getTextOfLatestToast()));
        // The refused vote leaves row 0's upvote text unchanged.
        assertEquals(up, text(comments(a).getChildAt(0), R.id.tvUpvote));
    }
}
