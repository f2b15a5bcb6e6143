/*
 * Shows a restaurant's photos as a three-column thumbnail grid and loads more pages from the
 * gallery API when the endless scroll listener asks for them. onCreate reads the restaurant id and
 * any photos handed in, then binds the grid to an adapter over the galleries list. It fetches page
 * 1 only when nothing was handed in. Every response is appended to the same list the adapter
 * shows, and the progress bar and empty text are updated afterwards.
 */
package in.dorrovel.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import in.dorrovel.R;
import in.dorrovel.adapter.EateryGalleryAdapter;
import in.dorrovel.customviews.WrappableGridLayoutManager;
import in.dorrovel.helper.AlertHelper;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.EndlessScrollListener;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.model.ErrorResponse;
import in.dorrovel.model.Gallery;
import in.dorrovel.model.GalleryResponse;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PhotoThumbGalleryActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private RecyclerView galleryGrid;
    private EateryGalleryAdapter adapter;
    private String restaurantId;
    private ProgressBar progressBar;
    /**
     * Must be initialised before scrollListener below, because field initializers run in order and
     * that listener is built around this manager.
     */
    private WrappableGridLayoutManager layoutManager = new WrappableGridLayoutManager(this, 3);
    private ArrayList<Gallery> galleries = new ArrayList<>();
    /**
     * Number of the last page requested; photos handed in count as page 1, so the first
     * scroll-triggered load asks for page 2.
     */
    private int page = 1;

    private EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {
        @Override
        public void onLoadMore(int current_page) {
            page++;
            loadPage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_thumb_gallery_activity);

        setupToolbar();

        readIntent();
        setupViews();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gallery));
        toolbar.setNavigationIcon(R.drawable.back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private void readIntent() {
        if (getIntent().getExtras() != null) {
            restaurantId = getIntent().getExtras().getString("restaurantId");
            // When extras are present they must hold a list under "gallery", because
            // getParcelableArrayList returns null for a missing key and setupViews reads its size.
            galleries = getIntent().getExtras().getParcelableArrayList("gallery");
        }
    }

    private void setupViews() {

        galleryGrid = (RecyclerView) findViewById(R.id.rvGridGallery);
        galleryGrid.setLayoutManager(layoutManager);
        progressBar = (ProgressBar) findViewById(R.id.progressGallery);
        adapter = new EateryGalleryAdapter(this, galleries, restaurantId);
        galleryGrid.setAdapter(adapter);
        galleryGrid.addOnScrollListener(scrollListener);

        // An empty list means nothing was handed in, so page 1 is fetched here; otherwise the grid
        // waits for scrolling.
        if (galleries.size() == 0)
            loadPage();
    }

    public void loadPage() {
        // Without a restaurant id no request is made, and the progress bar and empty text stay as
        // they are.
        if (!TextUtils.isEmpty(restaurantId)) {
            ApiClient.getApi().getEateryGallery(restaurantId, page, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    try {
                        GalleryResponse galleryResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(response), GalleryResponse.class);
                        galleries.addAll(galleryResponse.data);
                        adapter.notifyDataSetChanged();
                        // Called on parse failure too, so the spinner is hidden and the empty text
                        // reflects whatever the list already holds.
                        updateEmptyState();
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateEmptyState();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    try {
                        // Hidden first so the spinner goes away even when the error body cannot be
                        // read.
                        progressBar.setVisibility(View.GONE);
                        ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString
                                (error.getResponse()), ErrorResponse.class);
                        new AlertHelper().showToast(errorResponse.message, PhotoThumbGalleryActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void updateEmptyState() {
        progressBar.setVisibility(View.GONE);
        // The empty text shows only when the list holds no photos at all, counting those handed
        // in, not just the last page fetched.
        findViewById(R.id.tvEmptyScreen).setVisibility(galleries.size()==0?View.VISIBLE:View.GONE);
    }

}
