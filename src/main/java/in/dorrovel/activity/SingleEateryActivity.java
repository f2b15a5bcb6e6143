/*
 * Shows one eatery's detail screen for the id passed in the intent extras. It fetches the eatery
 * record, its gallery and its reviews through ApiClient with Retrofit callbacks. Each success
 * parses the body with JsonHelper and refills the list fields in place, and the adapters built in
 * bindViews are bound to those same lists. bindViews must therefore run before any load starts.
 * Reviews are paged through the page field. A posted review or an onDone callback sets
 * reviewPosted, which onBackPressed reports to the caller as RESULT_OK.
 */
package in.dorrovel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.adapter.GalleryAdapter;
import in.dorrovel.adapter.MenuAdapter;
import in.dorrovel.adapter.ReviewAdapter;
import in.dorrovel.adapter.SimilarStoryPagerAdapter;
import in.dorrovel.adapter.TimingAdapter;
import in.dorrovel.customviews.FlowLayout;
import in.dorrovel.customviews.HidingButton;
import in.dorrovel.customviews.MyLinearLayoutManager;
import in.dorrovel.customviews.WrapLinearLayoutManager;
import in.dorrovel.customviews.WrappableGridLayoutManager;
import in.dorrovel.helper.AlertHelper;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.helper.DateUtils;
import in.dorrovel.helper.DorrovelLog;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.KeyboardUtils;
import in.dorrovel.helper.OpenHoursChecker;
import in.dorrovel.helper.ReviewList;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.helper.ShareHelper;
import in.dorrovel.model.CommentsAndSimilarStories;
import in.dorrovel.model.DayTiming;
import in.dorrovel.model.Eatery;
import in.dorrovel.model.ErrorResponse;
import in.dorrovel.model.Gallery;
import in.dorrovel.model.GalleryResponse;
import in.dorrovel.model.SingleEateryResponse;
import in.dorrovel.model.TimingModel;
import in.dorrovel.model.TopFood;

import java.io.InvalidObjectException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements OnClickListener only for the share counter, which bindViews registers with this, and
 * ContentActions.ActionCallback, whose onDone reloads the whole eatery.
 */
public class SingleEateryActivity extends AppCompatActivity implements View.OnClickListener, ContentActions.ActionCallback {

    /**
     * Null until the first getSingleEatery call succeeds and showEatery assigns it; the click
     * handlers set up in onCreate read it.
     */
    public Eatery eatery;
    private ImageView eateryImage;
    private TextView locateText, callText;
    private Button timingButton;
    private TextView likeCountText, commentCountText, shareCountText;
    private TextView restaurantName, addressText, openText, costText, ratingText, descriptionText;
    private FlowLayout tagFlow;
    private FlowLayout servicesFlow;
    private RecyclerView menuRecycler, commentsRecycler;
    private RecyclerView galleryRecycler;
    private RatingBar ratingBar;
    private TextView addPhotoText;
    private ViewPager suggestedPager;
    private EditText commentInput;
    private TextView commentPostButton;
    private Button showMoreButton;
    private RecyclerView timingRecycler;
    private TextView rateButton;
    private ProgressDialog progressDialog;
    private TextView noOfCommentsText;
    /**
     * Number of tag chips drawn by the last showTags call, never more than three.
     */
    private int tagCount;
    private HidingButton fab;
    private NestedScrollView scrollView;
    private AppBarLayout appBar;
    private ProgressBar loadingBar, showMoreProgress;
    private CoordinatorLayout coordinator;
    private ContentActions likeHelper;
    private String eateryId;
    /**
     * Only ever raised to true, never cleared, and read by onBackPressed to decide whether to
     * return RESULT_OK.
     */
    private boolean reviewPosted;
    /**
     * These lists are handed to adapters by reference in bindViews, so loads clear and refill them
     * in place instead of reassigning them.
     */
    private ArrayList<CommentsAndSimilarStories> comments = new ArrayList<>();
    private ArrayList<CommentsAndSimilarStories> similarEateries = new ArrayList<>();
    private ArrayList<String> menuImages = new ArrayList<>();
    private ArrayList<Gallery> galleries = new ArrayList<>();
    /**
     * True while the timing list shows all seven days; the timing button flips it and setupTimings
     * resets it.
     */
    private boolean timingExpanded;
    private boolean isOpen;
    private ReviewAdapter commentsAdapter;
    /**
     * Next review page to request; loadReviews(false) resets it to 1 and a full page of results
     * advances it.
     */
    private int page = 1;
    /**
     * -1 means no score chosen yet, and postReview refuses to send in that state; the rating bar
     * listener overwrites it with the bar's value.
     */
    private Float rating = -1F;
    private SimilarStoryPagerAdapter pagerAdapter;
    private MenuAdapter menuAdapter;
    private GalleryAdapter galleryAdapter;
    /**
     * Filled from the eatery response and passed whole to SuggestedTopFoodActivity when the
     * floating button is tapped.
     */
    private ArrayList<TopFood> topFoods = new ArrayList<>();
    private TimingAdapter timingAdapter;
    /**
     * What the timing adapter displays: either today's single entry or all of allTimings.
     */
    private ArrayList<DayTiming> visibleTimings = new ArrayList<>();
    /**
     * Always rebuilt by setupTimings as seven entries in Sunday-to-Saturday order.
     */
    private ArrayList<DayTiming> allTimings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_eatery);
        likeHelper = new ContentActions();
        // getExtras() must not be null here; eateryId is then the key for every API call made by
        // this screen.
        eateryId = getIntent().getExtras().getString("eateryId");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fab = (HidingButton) findViewById(R.id.fab);
        // Views and adapters have to exist before the loads below, because their callbacks write
        // into them.
        bindViews();
        loadEatery();
        loadGallery();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SingleEateryActivity.this, SuggestedTopFoodActivity.class);
                intent.putExtra("topFoods", topFoods);
                intent.putExtra("eateryLocation", eatery.name);
                intent.putExtra("food_type", 1);
                startActivity(intent);
            }
        });
        likeCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so repeat taps wait for the current request; updateLikes enables it
                // again, which happens when onDone reloads the eatery and showEatery runs.
                likeCountText.setEnabled(false);
                if (!eatery.isLikedByMe) {
                    likeHelper.likeRestaurant(SingleEateryActivity.this, eatery, likeCountText, eatery.likesCount, SingleEateryActivity.this);
                } else {
                    likeHelper.unlikeRestaurant(SingleEateryActivity.this, eatery, likeCountText, eatery.likesCount, SingleEateryActivity.this);
                }
            }
        });
        commentPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // postReview checks both the text and the score before sending anything.
                postReview(commentInput.getText().toString());
            }

        });
        addPhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SingleEateryActivity.this, AddPhotoActivity.class);
                intent.putExtra("id", eateryId);
                // Request code 1000 is the one onActivityResult matches to refresh the gallery.
                SingleEateryActivity.this.startActivityForResult(intent, 1000);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }


        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Kept in the bar's own units; postReview halves it when sending.
                SingleEateryActivity.this.rating = rating;
            }
        });
        callText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the first contact number filled in; it
                // does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + eatery.contactNumbers.get(0)));
                startActivity(intent);
            }

        });
        locateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a geo URI that both centres and labels the pin, e.g. latitude 10.5,
                // longitude 20.25 and name Cafe give "geo:10.5,20.25?q=10.5,20.25(Cafe)".
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:" + eatery.latitude + "," + eatery.longitude + "?q=" + eatery.latitude + "," + eatery.longitude + "(" + eatery.name + ")"));
                startActivity(intent);
            }
        });
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden while the next page loads; loadReviews shows it again after a full page,
                // or after a failed request.
                showMoreButton.setVisibility(View.INVISIBLE);
                loadReviews(true);
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapse the app bar and scroll down to the review input
                AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
                if (behavior != null) {
                    // A high downward fling velocity collapses the app bar. The scroll target then
                    // overshoots the comment input by 1000dp, so the scroll view goes as far down
                    // as it can and the input comes into view.
                    behavior.onNestedFling(coordinator, appBar, null, 0, 10000, true);
                    scrollView.smoothScrollTo(0, commentInput.getBottom() + dpToPx(1000));
                }
            }
        });
        // Lets the floating button react to scrolling of the main content.
        fab.attachToScrollView(scrollView);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        if (reviewPosted) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add-photo screen triggers a gallery reload; a
        // cancelled one changes nothing.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            loadGallery();
        }
    }

    private void postReview(String comment) {
        // A review needs non-empty text and a score; rating stays at -1 until the bar is touched
        // and is put back to -1 after each successful post.
        if (!(comment.length() > 0) || !(rating != -1)) {
            new AlertHelper().showToast(getString(R.string.review_empty), this);

            return;
        }
        // The dialog was made non-cancelable in bindViews, so it blocks input until success or
        // failure dismisses it.
        progressDialog.show();
        // The bar value is halved before sending, e.g. a bar value of 7 goes out as 3.5.
        ApiClient.getApi().reviewRestaurant(eateryId, rating / 2f, comment, new retrofit.Callback() {

            @Override
            public void success(Object o, Response response) {
                try {
                    progressDialog.dismiss();
                    KeyboardUtils.hideKeyboard(SingleEateryActivity.this, commentInput);
                    // Marks the screen changed so that going back returns RESULT_OK.
                    reviewPosted = true;
                    commentInput.setText("");
                    ratingBar.setRating(0);
                    // The bar's listener stored 0; the next review needs a score again.
                    rating = -1F;
                    // Reloads from page 1 so the new review appears in a freshly rebuilt list.
                    loadReviews(false);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {

                try {
                    progressDialog.dismiss();
                    // The error body is parsed for its message; if there is no response or the
                    // body does not parse, the catch only prints the stack trace and no toast
                    // appears.
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()), ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, SingleEateryActivity.this);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            }
        });
    }

    /**
     * Looks up every view, configures the four recyclers and the pager, and creates the adapters
     * over the list fields. Nothing else may reassign those lists afterwards, or the adapters
     * would keep showing the old ones.
     */
    private void bindViews() {
        coordinator = (CoordinatorLayout) findViewById(R.id.root_coordinator);
        appBar = (AppBarLayout) findViewById(R.id.abl);
        scrollView = (NestedScrollView) findViewById(R.id.nsview);
        loadingBar = (ProgressBar) findViewById(R.id.pgLoading);
        menuRecycler = (RecyclerView) findViewById(R.id.dorrovel_eateries_menu);
        ratingBar = (RatingBar) findViewById(R.id.rbRating);
        callText = (TextView) findViewById(R.id.call);
        locateText = (TextView) findViewById(R.id.locate);
        addPhotoText = (TextView) findViewById(R.id.tvAddphoto);
        likeCountText = (TextView) findViewById(R.id.like_count_text);
        commentCountText = (TextView) findViewById(R.id.comment_count_text);
        shareCountText = (TextView) findViewById(R.id.share_count_text);
        restaurantName = (TextView) findViewById(R.id.tvRestaurantName);
        addressText = (TextView) findViewById(R.id.tvAddress);
        openText = (TextView) findViewById(R.id.tvOpen);
        timingButton = (Button) findViewById(R.id.bTime);
        costText = (TextView) findViewById(R.id.cost_text);
        ratingText = (TextView) findViewById(R.id.rating_text);
        descriptionText = (TextView) findViewById(R.id.tvDesc);
        tagFlow = (FlowLayout) findViewById(R.id.dorrovel_menu_fl);
        servicesFlow = (FlowLayout) findViewById(R.id.flServices);
        eateryImage = (ImageView) findViewById(R.id.ivStoryImage);
        commentInput = (EditText) findViewById(R.id.etComment);
        commentPostButton = (TextView) findViewById(R.id.tvCommentPost);
        noOfCommentsText = (TextView) findViewById(R.id.tvNoOfComments);
        showMoreButton = (Button) findViewById(R.id.bShowMore);
        showMoreProgress = (ProgressBar) findViewById(R.id.pbShowMore);
        rateButton = (TextView) findViewById(R.id.rate);
        suggestedPager = (ViewPager) findViewById(R.id.vpSuggestedEateries);
        // postReview shows this dialog, so it has to be created before any review can be posted.
        progressDialog = new ProgressDialog(this);
        timingRecycler = (RecyclerView) findViewById(R.id.rvRestaurantTiming);
        commentsRecycler = (RecyclerView) findViewById(R.id.dorrovel_eatery_recycleview);
        galleryRecycler = (RecyclerView) findViewById(R.id.dorrovel_eateries_gallery);
        // Nested scrolling is turned off on each recycler so the outer NestedScrollView handles
        // all scrolling, and the wrap-style layout managers size each list to its content.
        menuRecycler.setLayoutManager(new WrapLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        menuRecycler.setNestedScrollingEnabled(false);
        menuRecycler.setHasFixedSize(false);
        commentsRecycler.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        commentsRecycler.setNestedScrollingEnabled(false);
        commentsRecycler.setHasFixedSize(false);
        // The gallery is laid out as a grid of three columns.
        galleryRecycler.setLayoutManager(new WrappableGridLayoutManager(this, 3));
        galleryRecycler.setNestedScrollingEnabled(false);
        galleryRecycler.setHasFixedSize(false);
        timingRecycler.setLayoutManager(new WrapLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        timingRecycler.setNestedScrollingEnabled(false);
        timingRecycler.setHasFixedSize(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.posting_review));
        // Puts a 10dp gap between pages of similar eateries.
        suggestedPager.setPageMargin(DorrovelLog.dpToPx(this, 10));
        timingAdapter = new TimingAdapter(this, visibleTimings);
        pagerAdapter = new SimilarStoryPagerAdapter(getSupportFragmentManager(), this, similarEateries);
        menuAdapter = new MenuAdapter(this, menuImages);
        galleryAdapter = new GalleryAdapter(this, galleries, eateryId);
        commentsAdapter = new ReviewAdapter(this, comments);
        commentsRecycler.setAdapter(commentsAdapter);
        menuRecycler.setAdapter(menuAdapter);
        galleryRecycler.setAdapter(galleryAdapter);
        timingRecycler.setAdapter(timingAdapter);
        suggestedPager.setAdapter(pagerAdapter);
        // Share taps are handled by this activity's onClick.
        shareCountText.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar gets no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The toolbar's up arrow is routed through onBackPressed so the result code and the back
        // animation apply to it too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void loadEatery() {
        // The spinner replaces the app bar and content until the response arrives. On failure they
        // stay hidden and only a toast is shown.
        loadingBar.setVisibility(View.VISIBLE);
        appBar.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        ApiClient.getApi().getSingleEatery(eateryId, new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                try {
                    loadingBar.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    // The body is read as a string and mapped onto SingleEateryResponse; any parse
                    // or display error is caught below and only printed.
                    SingleEateryResponse singleEateryResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(response), SingleEateryResponse.class);
                    showEatery(singleEateryResponse);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {

                try {
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()), ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, SingleEateryActivity.this);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Pushes one response into every part of the screen and starts the first review load. It runs
     * again each time onDone triggers a reload, so each step replaces what it shows rather than
     * adding to it.
     */
    private void showEatery(SingleEateryResponse singleEateryResponse) {
        // Passing false means a plain reload never marks reviewPosted; it also re-enables the like
        // counter.
        updateLikes(singleEateryResponse.data.Restaurant, false);
        // Must be assigned before showRating, which reads the field rather than the response.
        eatery = singleEateryResponse.data.Restaurant;
        likeHelper.loadImage(this, singleEateryResponse.data.Restaurant.heroImage, eateryImage);
        commentCountText.setText("" + singleEateryResponse.data.Restaurant.reviewCount);
        restaurantName.setText(singleEateryResponse.data.Restaurant.name);
        costText.setText("" + singleEateryResponse.data.Restaurant.price);
        addressText.setText(singleEateryResponse.data.Restaurant.shortAddress);
        // Decides the open or closed label and its colour from the eatery's timing model.
        isOpen = OpenHoursChecker.isOpenNow(singleEateryResponse.data.Restaurant.restaurantTiming);
        openText.setText(isOpen ? getString(R.string.open_now) : getString(R.string.closed_now));
        openText.setTextColor(ContextCompat.getColor(this, (isOpen ? R.color.green : R.color.gplus_bg_color)));
        descriptionText.setText(singleEateryResponse.data.Restaurant.description);
        showRating();
        showTags(singleEateryResponse);
        showFeatures(singleEateryResponse);
        menuAdapter.restaurantName = singleEateryResponse.data.Restaurant.name;
        menuImages.clear();
        menuImages.addAll(singleEateryResponse.data.Restaurant.menuImages);
        menuAdapter.notifyDataSetChanged();
        similarEateries.clear();
        similarEateries.addAll(singleEateryResponse.data.similarRestaurants);
        pagerAdapter.notifyDataSetChanged();
        // A reload restarts the reviews from page 1.
        loadReviews(false);
        topFoods.clear();
        topFoods.addAll(singleEateryResponse.data.TopFoods);
        setupTimings(singleEateryResponse.data.Restaurant.restaurantTiming);
        // Each load installs a fresh listener that toggles between today's timing and the full
        // week, and swaps the button label with each toggle.
        timingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timingExpanded) {
                    updateTodayTiming(false);
                    timingButton.setText(R.string.view_all);
                    timingExpanded = false;
                } else {
                    updateTodayTiming(true);
                    timingButton.setText(R.string.view_less);
                    timingExpanded = true;
                }
            }
        });
    }

    /**
     * Rebuilds the seven day entries from the timing model, then shows only today.
     */
    private void setupTimings(TimingModel timings) {
        allTimings.clear();
        // Each day's time ranges are formatted and joined with ", ", so a day with two ranges
        // becomes "range1, range2" in one entry.
        allTimings.add(new DayTiming(getString(R.string.day_sun), TextUtils.join(", ", DateUtils.formatTimeRanges(timings.sunday))));
        allTimings.add(new DayTiming(getString(R.string.day_mon), TextUtils.join(", ", DateUtils.formatTimeRanges(timings.monday))));
        allTimings.add(new DayTiming(getString(R.string.day_tue), TextUtils.join(", ", DateUtils.formatTimeRanges(timings.tuesday))));
        allTimings.add(new DayTiming(getString(R.string.day_wed), TextUtils.join(", ", DateUtils.formatTimeRanges(timings.wednesday))));
        allTimings.add(new DayTiming(getString(R.string.day_thu), TextUtils.join(", ", DateUtils.formatTimeRanges(timings.thursday))));
        allTimings.add(new DayTiming(getString(R.string.day_fri), TextUtils.join(", ", DateUtils.formatTimeRanges(timings.friday))));
        allTimings.add(new DayTiming(getString(R.string.day_sat), TextUtils.join(", ", DateUtils.formatTimeRanges(timings.saturday))));
        // Starts collapsed, showing only today's entry.
        updateTodayTiming(false);
        // A reload collapses the list, so an expanded button goes back to "view all".
        if (timingExpanded) {
            timingButton.setText(R.string.view_all);
            timingExpanded = false;
        }
    }

    /**
     * Finds today's entry by comparing labels, flags it and fills visibleTimings with either
     * today's entry or the full week.
     */
    private void updateTodayTiming(boolean showAll) {
        Calendar calendar = Calendar.getInstance();
        String day = null;
        // Maps the calendar weekday to the same string resources used in setupTimings, because the
        // match below is done by string equality.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                day = getString(R.string.day_sun);
                break;
            case Calendar.MONDAY:
                day = getString(R.string.day_mon);
                break;
            case Calendar.TUESDAY:
                day = getString(R.string.day_tue);
                break;
            case Calendar.WEDNESDAY:
                day = getString(R.string.day_wed);
                break;
            case Calendar.THURSDAY:
                day = getString(R.string.day_thu);
                break;
            case Calendar.FRIDAY:
                day = getString(R.string.day_fri);
                break;
            case Calendar.SATURDAY:
                day = getString(R.string.day_sat);
                break;
        }
        DayTiming todayTiming = null;

        // Every entry whose label equals today's is flagged, and the last match becomes the one
        // shown when collapsed.
        for (DayTiming timing : allTimings) {
            if (timing.day.equals(day)) {
                timing.isToday = true;
                todayTiming = timing;
            }
        }

        if (showAll) {
            visibleTimings.clear();
            visibleTimings.addAll(allTimings);
        } else {
            visibleTimings.clear();
            // Collapsed view: visibleTimings holds exactly one element, today's entry.
            visibleTimings.add(todayTiming);

        }

        timingAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws up to three tag chips from the eatery's custom tags and skips all work when any link
     * in the chain is null.
     */
    private void showTags(SingleEateryResponse singleEateryResponse) {
        if (singleEateryResponse.data != null && singleEateryResponse.data.Restaurant != null && singleEateryResponse.data.Restaurant.customTags != null) {
            FlowLayout.FlowLayoutParams layoutParams = new FlowLayout.FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, unlike the dp padding set on each chip.
            layoutParams.setMargins(5, 5, 5, 5);
            tagFlow.removeAllViews();
            // Show at most three tags
            tagCount = singleEateryResponse.data.Restaurant.customTags.size() < 3 ? singleEateryResponse.data.Restaurant.customTags.size() : 3;
            for (int i = 0; i < tagCount; i++) {
                TextView textView = new TextView(this);
                textView.setTextAppearance(this, R.style.text_14_white);
                textView.setBackgroundResource(R.drawable.rounded_bg_grey);
                textView.setPadding(dpToPx(8), dpToPx(5), dpToPx(8), dpToPx(5));
                textView.setText(singleEateryResponse.data.Restaurant.customTags.get(i).name);
                tagFlow.addView(textView, layoutParams);
            }


        }
    }

    /**
     * Redraws one chip per feature string, using the same null guards as showTags.
     */
    private void showFeatures(SingleEateryResponse singleEateryResponse) {
        if (singleEateryResponse.data != null && singleEateryResponse.data.Restaurant != null && singleEateryResponse.data.Restaurant.featureList != null) {
            FlowLayout.FlowLayoutParams layoutParams = new FlowLayout.FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 5, 5, 5);
            servicesFlow.removeAllViews();
            for (String feature : singleEateryResponse.data.Restaurant.featureList) {
                TextView textView = new TextView(this);
                textView.setTextAppearance(this, R.style.text_14_white);
                // Set after the text appearance, so this white colour and the 12sp size below
                // override what the style gives.
                textView.setTextColor(ContextCompat.getColor(this, R.color.white));
                textView.setBackgroundResource(R.drawable.services_focus);
                textView.setPadding(dpToPx(8), dpToPx(5), dpToPx(8), dpToPx(5));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setText(feature);
                servicesFlow.addView(textView, layoutParams);
            }
            // The divider is shown only when at least one feature exists.
            findViewById(R.id.line2).setVisibility(singleEateryResponse.data.Restaurant.featureList.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Formats the eatery's rating with at most one decimal place, e.g. 4.0 shows as "4" and 3.75
     * as "3.8"; NaN shows as "0".
     */
    private void showRating() {
        DecimalFormat df = new DecimalFormat("#.#");
        ratingText.setText(Float.isNaN(eatery.rating) ? "0" : df.format(eatery.rating));
    }

    private void loadGallery() {

        // Asks only for page 1 of the gallery and replaces the whole list each time, including
        // after a photo is added.
        ApiClient.getApi().getEateryGallery(eateryId, 1, new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                try {
                    GalleryResponse galleryResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(response), GalleryResponse.class);
                    galleries.clear();
                    galleries.addAll(galleryResponse.data);
                    galleryAdapter.notifyDataSetChanged();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()), ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, SingleEateryActivity.this);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the like icon and count from the given eatery and re-enables the counter. The flag can
     * only raise reviewPosted, never lower it.
     */
    public void updateLikes(Eatery eatery, boolean reviewPosted) {
        likeCountText.setCompoundDrawablesWithIntrinsicBounds(eatery.isLikedByMe ? R.drawable.like_active : R.drawable.like_white, 0, 0, 0);
        likeCountText.setText("" + eatery.likesCount);
        likeCountText.setEnabled(true);
        if (reviewPosted) {
            this.reviewPosted = true;
        }
    }

    /**
     * Fetches one page of reviews. With showMore false it starts over at page 1 and replaces the
     * list; with showMore true it appends the current page.
     */
    private void loadReviews(final boolean showMore) {
        if (!showMore) {
            page = 1;
        }
        showMoreProgress.setVisibility(View.VISIBLE);
        ApiClient.getApi().getReviews(eateryId, page, new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                try {
                    showMoreProgress.setVisibility(View.INVISIBLE);
                    ReviewList reviewList = JsonHelper.fromJson(ResponseUtils.bodyToString(response), ReviewList.class);
                    // Clearing happens only after a successful response, so a failed reload keeps
                    // the old reviews visible.
                    if (!showMore) {
                        comments.clear();
                    }
                    try {
                        comments.addAll(reviewList.reviews);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    commentsAdapter.notifyDataSetChanged();
                    showMoreProgress.setVisibility(View.INVISIBLE);
                    // A full page of five means more reviews may follow
                    if (reviewList.reviews.size() == 5) {
                        page++;
                        showMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        showMoreButton.setVisibility(View.GONE);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The spinner stops, and "show more" comes back so the page can be asked again.
                showMoreProgress.setVisibility(View.INVISIBLE);
                if (showMore) {
                    showMoreButton.setVisibility(View.VISIBLE);
                }
                new AlertHelper().showToast(getString(R.string.something_went_wrong), SingleEateryActivity.this);
            }
        });

    }

    /**
     * Called back by the like helper. It marks the screen as changed and reloads the eatery, which
     * refreshes the counts and re-enables the like counter.
     */
    @Override
    public void onDone() {
        reviewPosted = true;
        loadEatery();
    }

    /**
     * Converts dp to pixels using densityDpi / DENSITY_DEFAULT (160) and truncates the result,
     * e.g. 8dp at 480dpi gives 24px.
     */
    private int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public void onClick(View v) {
        // Only the share counter is registered with this listener; if ShareHelper rejects the
        // eatery, the exception is only printed.
        switch (v.getId()) {
            case R.id.share_count_text:
                try {
                    new ShareHelper(this).share(eatery);
                } catch (InvalidObjectException e) {
                    e.printStackTrace();
                }
                break;

        }
    }
}
