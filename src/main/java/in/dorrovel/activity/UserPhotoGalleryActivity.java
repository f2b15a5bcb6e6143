/*
 * Wraps each URL string in a Gallery and hands the list to EateryGalleryAdapter in a three-column
 * grid; the adapter handles the taps. A missing photos extra gives an empty grid. Back from the
 * toolbar icon runs through onBackPressed too, so both ways of leaving play the reverse animation.
 */
package in.dorrovel.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import in.dorrovel.R;
import in.dorrovel.adapter.EateryGalleryAdapter;
import in.dorrovel.model.Gallery;

import java.util.ArrayList;

/**
 * Three-column grid of the user's photos, passed as the "photos" string list of URLs. Tapping one
 * opens the full-screen gallery at that photo.
 */
public class UserPhotoGalleryActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate, before the adapter is created with it.
     */
    private ArrayList<Gallery> galleries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_photo_gallery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gallery));
        toolbar.setNavigationIcon(R.drawable.back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Null when the caller sent no photos list, in which case the loop is skipped.
        ArrayList<String> photos = getIntent().getStringArrayListExtra("photos");
        if (photos != null) {
            for (String url : photos) {
                galleries.add(new Gallery(url));
            }
        }

        RecyclerView photoGrid = (RecyclerView) findViewById(R.id.rvUserPhotos);
        // Three equal columns; each row holds three photos and the last row may be partly filled.
        photoGrid.setLayoutManager(new GridLayoutManager(this, 3));
        // No restaurant id: the full-screen gallery shows only these photos and fetches no pages.
        photoGrid.setAdapter(new EateryGalleryAdapter(this, galleries, null));
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after super.onBackPressed finishes the activity, so the
        // back animation replaces the default one.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }
}
