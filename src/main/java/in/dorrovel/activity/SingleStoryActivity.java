/*
 * Shows one story fetched by the ID passed in the launch intent, along with its comments, other
 * stories by the same author, similar stories and food recommendations. onCreate binds views
 * through initViews, wires the click handlers and calls loadStory. The success callback of
 * loadStory fills the header, tags and web content, then calls showSameAuthorStories,
 * showSimilarStories and loadComments. The comment, author and similar lists belong to this
 * activity and are shared with their adapters, so they are always changed in place and then
 * followed by a notify call. A posted comment, a notified like update or a reload through onDone
 * sets hasChanges, which onBackPressed turns into RESULT_OK for the caller.
 */
package in.dorrovel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.adapter.CommentsAdapter;
import in.dorrovel.adapter.SimilarStoryPagerAdapter;
import in.dorrovel.customviews.FlowLayout;
import in.dorrovel.customviews.HidingButton;
import in.dorrovel.customviews.MyLinearLayoutManager;
import in.dorrovel.customviews.MyWebView;
import in.dorrovel.helper.AlertHelper;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.helper.DorrovelLog;
import in.dorrovel.helper.HtmlWrapper;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.KeyboardUtils;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.helper.ShareHelper;
import in.dorrovel.model.CommentResponse;
import in.dorrovel.model.CommentsAndSimilarStories;
import in.dorrovel.model.ErrorResponse;
import in.dorrovel.model.Gallery;
import in.dorrovel.model.PostCommentResponse;
import in.dorrovel.model.SingleStoryResponse;
import in.dorrovel.model.SingleStoryWithSimilar;
import in.dorrovel.model.Story;
import in.dorrovel.model.TopFood;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Loads a single story - data by ID
 * Loads more stories from same author and other similar stories
 */
public class SingleStoryActivity extends AppCompatActivity implements View.OnClickListener, ContentActions.ActionCallback {

    private NestedScrollView nestedScrollView;
    private ProgressBar loadingProgress;
    private ProgressBar showMoreProgress;
    /**
     * Number of tag chips shown, which loadStory caps at three.
     */
    private int tagCount;
    /**
     * Gallery entry for the story's hero image; it always sits at index 0 of galleries, so every
     * other image index is shifted by one.
     */
    private Gallery heroGallery;
    private TextView authorLabel;
    private ViewPager authorPager;
    private ViewPager storyPager;
    private SimilarStoryPagerAdapter authorAdapter;
    private SimilarStoryPagerAdapter storyAdapter;
    private Button showMoreButton;
    private LinearLayout similarAuthorLayout;
    private LinearLayout similarStoriesLayout;
    /**
     * Seeded from the story response and raised by one after each successful post, without
     * refetching from the server.
     */
    private int commentCount;
    /**
     * Set by a successful post, by updateLikeButton with notify true and by onDone; read only in
     * onBackPressed.
     */
    private boolean hasChanges;
    private RecyclerView commentsRecyclerView;
    private ImageView storyImage;
    private ImageView profilePic;
    private TextView likeCountText;
    private TextView commentCountText;
    private TextView shareCountText;
    private TextView profileName;
    private TextView profileHandle;
    private TextView daysAgoText;
    private TextView titleText;
    private TextView suggestedEateriesText;
    private HidingButton fab;
    private LinearLayout contentLayout;
    private MyWebView contentWebView;
    private ContentActions likeHelper;
    private Story story;
    private String storyId;
    private CommentsAdapter commentAdapter;
    private EditText commentInput;
    private TextView postCommentButton;
    private ProgressDialog postingDialog;
    private FlowLayout tagFlowLayout;
    private AppBarLayout appBarLayout;
    /**
     * Backing list for commentAdapter, which was built over this exact instance, so it must be
     * mutated in place rather than replaced.
     */
    private ArrayList<CommentsAndSimilarStories> comments = new ArrayList<>();
    /**
     * Backing list for authorAdapter, refilled in place by showSameAuthorStories.
     */
    private ArrayList<CommentsAndSimilarStories> authorStories = new ArrayList<>();
    /**
     * Backing list for storyAdapter, refilled in place by showSimilarStories.
     */
    private ArrayList<CommentsAndSimilarStories> similarStories = new ArrayList<>();
    private TextView noOfCommentsText;
    /**
     * Next comment page to request, counted from 1; it is reset on a fresh load and advanced only
     * after a full page arrives.
     */
    private int commentPage = 1;
    /**
     * Images handed to PhotoGalleryActivity: the hero first, then any images reported by the web
     * content.
     */
    private ArrayList<Gallery> galleries = new ArrayList<>();
    /**
     * Recommendations from the last loaded story, sent to SuggestedTopFoodActivity by the FAB.
     */
    private ArrayList<TopFood> topFoods = new ArrayList<>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows only the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The up arrow takes the same path as the back button, so hasChanges is reported the same
        // way for both.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_story);
        likeHelper = new ContentActions();
        // The launching intent must carry a "storyId" string extra; with no extras at all,
        // getExtras returns null and this line throws.
        storyId = getIntent().getExtras().getString("storyId");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before anything below touches fab, the adapters or the text views, since their
        // fields are null until bound here.
        initViews();

        fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fab));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SingleStoryActivity.this, SuggestedTopFoodActivity.class);
                // topFoods is sent as it stands at tap time, so it is empty if the story has not
                // loaded yet.
                intent.putExtra("topFoods", topFoods);
                intent.putExtra("food_type", 2);
                startActivity(intent);
            }
        });

        // The adapter must exist before loadStory, because that method's success path calls
        // loadComments, which notifies this adapter.
        commentAdapter = new CommentsAdapter(this, comments);
        commentsRecyclerView.setAdapter(commentAdapter);

        loadStory();

        likeCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the count blocks repeated taps while a request is pending;
                // updateLikeButton is what enables it again.
                likeCountText.setEnabled(false);
                // The current liked state picks like or unlike; the current count and this
                // activity, as the ActionCallback, go along with the request.
                if (!story.isLikedByMe)
                    likeHelper.likeStory(SingleStoryActivity.this, story, likeCountText, story.likesCount, SingleStoryActivity.this);
                else
                    likeHelper.unlikeStory(SingleStoryActivity.this, story, likeCountText, story.likesCount, SingleStoryActivity.this);
            }
        });

        postCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postComment(commentInput.getText().toString());
            }
        });

        /**
         * Load more comments
         */
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // INVISIBLE keeps the button's space while the next page loads; loadComments shows
                // it again after a full page or after a failed append.
                showMoreButton.setVisibility(View.INVISIBLE);
                loadComments(true);
            }
        });
        fab.attachToScrollView(nestedScrollView);
    }

    @Override
    public void onBackPressed() {
        // setResult has to come before super.onBackPressed, because that call finishes the
        // activity and hands the result back.
        if (hasChanges)
            setResult(RESULT_OK);
        super.onBackPressed();
        // Called after finishing, so the back animations replace the default exit transition.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    private void postComment(String comment) {
        // Only an empty string is rejected; text made only of spaces is still sent.
        if (comment.length() > 0) {
            postingDialog.show();
            ApiClient.getApi().commentOnStory(this.storyId, comment, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    // Dismissed before any parsing, so the non-cancelable dialog closes even when
                    // the body fails to parse.
                    postingDialog.dismiss();
                    try {
                        commentInput.setText("");
                        KeyboardUtils.hideKeyboard(SingleStoryActivity.this, commentInput);
                        PostCommentResponse res = JsonHelper.fromJson(ResponseUtils.bodyToString(response), PostCommentResponse.class);

                        if (res != null && res.data != null) {
                            hasChanges = true;
                            // The new comment is put at the top locally and the count is bumped,
                            // without reloading any comment pages.
                            comments.add(0, res.data);
                            commentAdapter.notifyDataSetChanged();
                            commentCount += 1;
                            updateCommentCount();
                        } else {
                            DorrovelLog.logInfo("postComment", "comment data = null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    try {
                        postingDialog.dismiss();
                        // The server's error body is parsed for its message; if it is missing or
                        // can't be parsed, the catch shows the generic message instead.
                        ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()), ErrorResponse.class);
                        new AlertHelper().showToast(errorResponse.message, SingleStoryActivity.this);
                        commentInput.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        new AlertHelper().showToast(getString(R.string.something_went_wrong), SingleStoryActivity.this);
                    }
                }
            });
        } else
            new AlertHelper().showToast(getString(R.string.enter_some_comment), this);
    }

    private void initViews() {
        similarAuthorLayout = (LinearLayout) findViewById(R.id.linearSimilarAuthor);
        similarStoriesLayout = (LinearLayout) findViewById(R.id.linearSimilarStories);
        appBarLayout = (AppBarLayout) findViewById(R.id.alAppbar);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nsview);
        loadingProgress = (ProgressBar) findViewById(R.id.pgLoading);

        commentsRecyclerView = (RecyclerView) findViewById(R.id.dorrovel_stories_recycleview);
        commentsRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        // With nested scrolling off, the RecyclerView lays out inside the NestedScrollView and the
        // whole page scrolls as one piece.
        commentsRecyclerView.setNestedScrollingEnabled(false);
        // The size is not fixed because comments are appended and prepended over time.
        commentsRecyclerView.setHasFixedSize(false);

        fab = (HidingButton) findViewById(R.id.fab);
        storyImage = (ImageView) findViewById(R.id.ivStoryImage);
        profilePic = (ImageView) findViewById(R.id.ivProfilePic);
        suggestedEateriesText = (TextView) findViewById(R.id.tvSuggestedEateries);

        likeCountText = (TextView) findViewById(R.id.like_count_text);
        commentCountText = (TextView) findViewById(R.id.comment_count_text);
        shareCountText = (TextView) findViewById(R.id.share_count_text);

        profileName = (TextView) findViewById(R.id.tvProfileName);
        profileHandle = (TextView) findViewById(R.id.tvProfileHandle);
        daysAgoText = (TextView) findViewById(R.id.tvDaysAgo);

        titleText = (TextView) findViewById(R.id.tvTitle);

        contentLayout = (LinearLayout) findViewById(R.id.llSingleStoryContent);
        contentWebView = (MyWebView) findViewById(R.id.wvSingleStoryContent);

        commentInput = (EditText) findViewById(R.id.etComment);
        postCommentButton = (TextView) findViewById(R.id.tvCommentPost);
        noOfCommentsText = (TextView) findViewById(R.id.tvNoOfComments);

        postingDialog = new ProgressDialog(this);
        // Not cancelable, so only the post callbacks can close it.
        postingDialog.setCancelable(false);
        postingDialog.setMessage(getString(R.string.posting_comment));


        tagFlowLayout = (FlowLayout) findViewById(R.id.dorrovel_menu_fl);



        storyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is always the hero image in galleries.
                openGallery(0);
            }
        });

        shareCountText.setOnClickListener(this);

        showMoreButton = (Button) findViewById(R.id.bShowMore);
        showMoreProgress = (ProgressBar) findViewById(R.id.pbShowMore);


        authorLabel = (TextView) findViewById(R.id.tvAuthor);
        // Both pager adapters wrap the activity's own lists, which are refilled later, so a notify
        // call alone updates the pages.
        authorAdapter = new SimilarStoryPagerAdapter(getSupportFragmentManager(), SingleStoryActivity.this, authorStories);
        authorPager = (ViewPager) findViewById(R.id.vpAuthor);
        // A 10dp gap between pages, converted to pixels by DorrovelLog.dpToPx.
        authorPager.setPageMargin(DorrovelLog.dpToPx(this, 10));
        authorPager.setAdapter(authorAdapter);

        storyAdapter = new SimilarStoryPagerAdapter(getSupportFragmentManager(), SingleStoryActivity.this, similarStories);
        storyPager = (ViewPager) findViewById(R.id.vpStories);
        storyPager.setPageMargin(DorrovelLog.dpToPx(this, 10));
        storyPager.setAdapter(storyAdapter);
    }

    private void loadStory() {
        // Shows the progress bar and hides the page until the story arrives; onDone also comes
        // through here to reload the page.
        loadingProgress.setVisibility(View.VISIBLE);
        appBarLayout.setVisibility(View.GONE);
        nestedScrollView.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        ApiClient.getApi().getSingleStory(this.storyId, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                try {
                    // The page is revealed first, so it stays visible even if a later step throws
                    // and lands in the catch.
                    loadingProgress.setVisibility(View.GONE);
                    appBarLayout.setVisibility(View.VISIBLE);
                    nestedScrollView.setVisibility(View.VISIBLE);
                    fab.setVisibility(View.VISIBLE);
                    SingleStoryResponse storyResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(response), SingleStoryResponse.class);
                    story = storyResponse.data.Story;

                    likeHelper.loadImage(SingleStoryActivity.this, storyResponse.data.Story.heroImage, storyImage);
                    // Clearing and re-adding the hero stops galleries from growing on each reload
                    // and drops images added earlier by the bridge.
                    galleries.clear();
                    heroGallery = new Gallery(storyResponse.data.Story.heroImage);
                    galleries.add(heroGallery);
                    updateLikeButton(storyResponse.data.Story, false);
                    profileName.setText(storyResponse.data.Story.author.name);
                    profileHandle.setText("@" + storyResponse.data.Story.author.handle);
                    likeHelper.loadProfileImage(SingleStoryActivity.this, false, storyResponse.data.Story.author.profilePic, profilePic);
                    titleText.setText(storyResponse.data.Story.title);
                    commentCount = storyResponse.data.Story.commentCount;
                    updateCommentCount();

                    FlowLayout.FlowLayoutParams params = new FlowLayout.FlowLayoutParams(FlowLayout.FlowLayoutParams.WRAP_CONTENT, FlowLayout.FlowLayoutParams.WRAP_CONTENT);
                    // These margins are raw pixels, unlike the chip padding below, which goes
                    // through dpToPx.
                    params.setMargins(5, 5, 5, 5);
                    tagFlowLayout.removeAllViews();
                    // show at most three tags
                    if(storyResponse.data.Story.customTags.size() >= 3)
                        tagCount = 3;
                    else
                        tagCount = storyResponse.data.Story.customTags.size();
                    // With five tags, tagCount is 3 and three chips are added; with two tags, two
                    // chips; a null tag list throws into the catch.
                    for (int i = 0; i < tagCount; i++) {
                        TextView textView = new TextView(SingleStoryActivity.this);
                        //noinspection deprecation
                        textView.setTextAppearance(SingleStoryActivity.this, R.style.text_14_white);
                        textView.setBackgroundResource(R.drawable.rounded_bg_grey);
                        // 8dp of horizontal and 5dp of vertical padding, converted to pixels so
                        // chips keep the same size on every screen density.
                        textView.setPadding(dpToPx(8f), dpToPx(5f), dpToPx(8f), dpToPx(5f));
                        textView.setText(storyResponse.data.Story.customTags.get(i).name);
                        tagFlowLayout.addView(textView, params);
                    }


                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 5, 0, 5);
                    contentLayout.removeAllViews();


                    // Exposes StoryJsBridge to the page script under the name "Android", so the
                    // page can call returnResult when an image is tapped.
                    contentWebView.addJavascriptInterface(new StoryJsBridge(SingleStoryActivity.this), "Android");
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        contentWebView.setWebContentsDebuggingEnabled(true);
                    }
                    // The story HTML is wrapped in a storyContainer div and then passed through
                    // HtmlWrapper.wrapHtml before reaching MyWebView.setText.
                    String html = "<div class=\"storyContainer\">" + storyResponse.data.Story.content + "</div>";
                    contentWebView.setText(HtmlWrapper.wrapHtml(html));
                    showSameAuthorStories(storyResponse.data);
                    showSimilarStories(storyResponse.data);
                    // false makes loadComments restart at page 1 and replace the list, so a reload
                    // from onDone does not duplicate comments.
                    loadComments(false);
                    topFoods.clear();
                    // Filled last, so if any earlier step throws, the FAB still carries the
                    // previous recommendations.
                    topFoods.addAll(storyResponse.data.recommendations);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()), ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, SingleStoryActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    new AlertHelper().showToast(getString(R.string.something_went_wrong), SingleStoryActivity.this);
                }
            }
        });
    }

    /**
     * Rebuilds the gallery with the hero first and the given URLs after it, in order; heroGallery
     * must already have been set by loadStory.
     */
    private void setGalleries(String[] images) {
        galleries.clear();
        galleries.add(heroGallery);
        for(String image : images) {
            galleries.add(new Gallery(image));
        }
    }

    private void showSimilarStories(SingleStoryWithSimilar data) {
        // With no similar stories, the section is hidden and the old list and adapter are left as
        // they were.
        if(data.similarStories.size() > 0){
            similarStoriesLayout.setVisibility(View.VISIBLE);
            similarStories.clear();
            similarStories.addAll(data.similarStories);
            storyAdapter.notifyDataSetChanged();
        }
        else{
            similarStoriesLayout.setVisibility(View.GONE);
        }
    }

    private void showSameAuthorStories(SingleStoryWithSimilar data) {
        if(data.sameAuthor.size() > 0){
            similarAuthorLayout.setVisibility(View.VISIBLE);
            // The heading comes from the more_from string, formatted with the author's name.
            authorLabel.setText(getString(R.string.more_from, data.Story.author.name));
            authorStories.clear();
            authorStories.addAll(data.sameAuthor);
            authorAdapter.notifyDataSetChanged();
        }
        else{
            similarAuthorLayout.setVisibility(View.GONE);
        }
    }

    private void updateCommentCount(){
        commentCountText.setText(String.valueOf(commentCount));
        // With commentCount 7, this shows "7" on the action count and "7 Comments" above the list.
        noOfCommentsText.setText(commentCount + " Comments");
    }

    /**
     * loadStory calls this with notify false; notify true also sets hasChanges, so the caller is
     * told when back is pressed.
     */
    public void updateLikeButton(Story story, boolean notify) {
        likeCountText.setCompoundDrawablesWithIntrinsicBounds(story.isLikedByMe ? R.drawable.like_active : R.drawable.like_white, 0, 0, 0);
        likeCountText.setText(story.likesCount + "");
        // Re-enables the count that the like click listener disabled.
        likeCountText.setEnabled(true);
        if (notify)
            hasChanges = true;

    }

    private void openGallery(int position) {
        Intent intent = new Intent(this, PhotoGalleryActivity.class);
        // The whole galleries list is sent with the start index, so PhotoGalleryActivity can page
        // through every image.
        intent.putExtra("imageUrl", galleries);
        intent.putExtra("position", position);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    private void loadComments(final boolean append){
        // The progress bar shows for both the first load and a show-more load.
        showMoreProgress.setVisibility(View.VISIBLE);
        // a fresh load starts again from the first page
        if(!append)
            commentPage = 1;
        ApiClient.getApi().getComments(this.storyId, this.commentPage, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                try {
                    showMoreProgress.setVisibility(View.INVISIBLE);
                    CommentResponse res = JsonHelper.fromJson(ResponseUtils.bodyToString(response), CommentResponse.class);
                    if(!append)
                        comments.clear();
                    // Appending a second page of 5 to an existing 5 shows 10 comments; a fresh
                    // load clears the list first, so only page 1 remains.
                    comments.addAll(res.data);
                    commentAdapter.notifyDataSetChanged();
                    // a full page of 5 means there may be more comments
                    if(res.data.size() == 5){
                        // With 12 comments, page 1 returns 5, so the page moves to 2 and the
                        // button shows. Page 2 returns 5 and moves to 3, and page 3 returns 2, so
                        // the button hides. With exactly 10, a third request returns 0 and then
                        // hides it.
                        commentPage++;
                        showMoreButton.setVisibility(View.VISIBLE);
                    }
                    else
                        showMoreButton.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showMoreProgress.setVisibility(View.INVISIBLE);
                // After a failed append the button returns so the same page can be retried, since
                // commentPage was not advanced.
                if(append)
                    showMoreButton.setVisibility(View.VISIBLE);
                new AlertHelper().showToast(getString(R.string.something_went_wrong), SingleStoryActivity.this);
            }
        });
    }

    @Override
    public void onDone() {
        // This activity is passed to likeHelper as its ActionCallback; the full reload refreshes
        // counts, like state and comments from the server.
        hasChanges = true;
        loadStory();
    }

    /**
     * Object exposed to the web content; only its JavascriptInterface method can be called from
     * the page.
     */
    public class StoryJsBridge {
        Context context;
        StoryJsBridge(Context context){
            this.context = context;
        }
        @JavascriptInterface
        public void returnResult(final String clicked, final String urls[]){
            // the bridge calls in on a background thread; the gallery list belongs to the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // gallery position 0 is the hero image
                    if(Arrays.asList(urls).contains(clicked)) {
                        // Only a clicked URL found in urls opens the gallery. For example, urls
                        // [a, b, c] with b clicked builds [hero, a, b, c] and opens position 2.
                        setGalleries(urls);
                        // indexOf returns the first match, so a URL listed twice opens at its
                        // first occurrence.
                        openGallery(Arrays.asList(urls).indexOf(clicked)+1);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Only the share count is registered with this listener, in initViews; the other views use
        // their own anonymous listeners.
        switch (view.getId()){
            case R.id.share_count_text:
                try {
                    // ShareHelper declares InvalidObjectException; it is only printed here, so a
                    // failed share shows nothing to the user.
                    new ShareHelper(this).share(story);
                } catch (InvalidObjectException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private int dpToPx(float dp){
        // Scales by densityDpi over the 160 dpi default and truncates the result. At 480 dpi, 8dp
        // becomes 24px; at 240 dpi, 5dp becomes 7.5 and truncates to 7.
        return (int) (dp * ((float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
