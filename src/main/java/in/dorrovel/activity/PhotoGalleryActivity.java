/*
 * Shows a restaurant's photos full screen in a swipeable pager. It opens on the photo that was
 * tapped and fetches further pages from the gallery API as the user swipes. The list handed in
 * through the intent is copied into allGalleries, which the pager adapter reads. Each fetched page
 * is appended to that list before the adapter is notified. The first fetch decides when the pager
 * jumps to the tapped position, while fetches started by swiping leave the current photo in place.
 */
package in.dorrovel.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import in.dorrovel.R;
import in.dorrovel.adapter.GalleryPagerAdapter2;
import in.dorrovel.helper.AlertHelper;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.model.ErrorResponse;
import in.dorrovel.model.Gallery;
import in.dorrovel.model.GalleryResponse;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PhotoGalleryActivity extends AppCompatActivity {

    private String restaurantId;
    private ArrayList<Gallery> galleries;
    /**
     * Shared with the pager adapter; callbacks only append to it, so indices already shown keep
     * pointing at the same photos.
     */
    ArrayList<Gallery> allGalleries = new ArrayList<>();
    private Toolbar toolbar;
    private ViewPager pager;
    private GalleryPagerAdapter2 adapter;
    /**
     * Last page number requested; it only ever rises by one, so the swipe check never asks for the
     * same page twice.
     */
    private int page = 1;
    /**
     * Index of the tapped photo, read only when a load with preserveCurrentPage false finishes or
     * is skipped; the page listener's parameter of the same name shadows it and leaves it
     * unchanged.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eatery_gallery);

        // The starting intent must carry extras and a list under "imageUrl", since that list is
        // added to allGalleries right after.
        restaurantId = getIntent().getExtras().getString("restaurantId");
        galleries = getIntent().getExtras().getParcelableArrayList("imageUrl");
        position = getIntent().getExtras().getInt("position");
        allGalleries.addAll(galleries);
        setupToolbar();

        setupPager();

        // Passing false makes the pager jump to the tapped position once the first page arrives,
        // or at once when there is no restaurant id. The first page fetched is the one after the
        // pages of 10 handed in.
        page = (galleries.size() + 9) / 10 + 1;
        // With 25 photos handed in, page is (25 + 9) / 10 + 1 = 4; with none handed in it is 1.
        loadGalleries(false, page);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fetch the next page every 10 photos: reaching photo 10 * k fetches page k + 2, once.
                if (position > 0 && position % 10 == 0 && page < position / 10 + 2) {
                    // With 25 photos handed in, page starts at 4, so positions 10 and 20 fetch
                    // nothing (limits 3 and 4), and position 30 (limit 5) raises page to 5 and
                    // fetches it.
                    page++;
                    loadGalleries(true, page);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupPager() {
        adapter = new GalleryPagerAdapter2(this, allGalleries);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
    }

    /**
     * Requests one page for restaurantId and appends it. When preserveCurrentPage is false, the
     * pager moves to position however the request ends (success, parse failure, network failure or
     * no restaurant id), so the tapped photo is shown even when nothing new arrives.
     */
    public void loadGalleries(final boolean preserveCurrentPage, int pageNo) {
        if (!TextUtils.isEmpty(restaurantId)) {
            ApiClient.getApi().getEateryGallery(restaurantId, pageNo, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    try {
                        // A parse failure is caught and leaves the list unchanged.
                        GalleryResponse galleryResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(response), GalleryResponse.class);
                        allGalleries.addAll(galleryResponse.data);
                        adapter.notifyDataSetChanged();
                        if (!preserveCurrentPage) {
                            // Runs after notifyDataSetChanged, so the adapter already counts the
                            // appended photos when the pager moves.
                            pager.setCurrentItem(position, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!preserveCurrentPage) {
                            pager.setCurrentItem(position, true);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The jump comes before the error body is read, so it still happens when
                    // reading or parsing that body throws.
                    if (!preserveCurrentPage) {
                        pager.setCurrentItem(position, true);
                    }
                    try {
                        ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString
                                (error.getResponse()), ErrorResponse.class);
                        // Shows the message from the server's error JSON; if reading or parsing it
                        // throws, the exception is printed and no toast appears.
                        new AlertHelper().showToast(errorResponse.message, PhotoGalleryActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            pager.setCurrentItem(position, true);
        }
    }
}
