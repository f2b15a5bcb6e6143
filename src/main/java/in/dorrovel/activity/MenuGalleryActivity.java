/*
 * Shows a restaurant's menu images in a swipeable pager and offers call and map actions for it.
 * All data comes from the launching intent's extras: the image list feeds GalleryPagerAdapter, the
 * first phone number backs both call views, and the coordinates and name form a geo URI for the
 * map action. Back and the toolbar arrow leave with the same reverse animation.
 */
package in.dorrovel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.adapter.GalleryPagerAdapter;

import java.util.ArrayList;

public class MenuGalleryActivity extends AppCompatActivity {

    /**
     * Both lists come from intent extras; phoneNumbers needs at least one entry because each call
     * action reads index 0.
     */
    ArrayList<String> menuList, phoneNumbers;
    private Toolbar toolbar;
    private GalleryPagerAdapter adapter;
    private ViewPager pager;
    private TextView restaurantNameView, callButton, locateButton, callView;
    private String restaurantName;
    /**
     * Boxed from getDouble, which returns 0.0 when a key is absent, so a missing coordinate
     * becomes 0.0 rather than null.
     */
    private Double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_gallery);
        // getExtras() must not be null here, because every value on this screen comes from the
        // intent.
        menuList = getIntent().getExtras().getStringArrayList("menuList");
        phoneNumbers = getIntent().getExtras().getStringArrayList("phone");
        restaurantName = getIntent().getExtras().getString("restaurantName");
        latitude = getIntent().getExtras().getDouble("latitude");
        longitude = getIntent().getExtras().getDouble("longitude");

        // The order matters: setupToolbar and initViews assign the views used below, and initViews
        // needs menuList already read to build its adapter.
        setupToolbar();
        initViews();
        restaurantNameView.setText(restaurantName);
        callButton.setText(getString(R.string.call) + " " + restaurantName);
        locateButton.setText(getString(R.string.getToDominos) + " "+ restaurantName);
        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in but places no call;
                // callButton below does exactly the same.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumbers.get(0)));
                startActivity(callIntent);
            }
        });
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumbers.get(0)));
                startActivity(callIntent);
            }
        });
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For latitude 12.5, longitude 77.25 and name X, this builds
                // "geo:12.5,77.25?q=12.5,77.25(X)".
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + String.valueOf(latitude) + "," + String.valueOf(longitude) + "?q=" + String.valueOf(latitude) + "," + String.valueOf(longitude) + "("+ restaurantName +")"));
                startActivity(mapIntent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    private void initViews() {
        adapter = new GalleryPagerAdapter(this, menuList);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        restaurantNameView = (TextView) findViewById(R.id.tvRestarantName);
        callView = (TextView) findViewById(R.id.tvCall);
        callButton = (TextView) findViewById(R.id.tvCallButton);
        locateButton = (TextView) findViewById(R.id.tvLocate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.BLACK);
        // The title is left empty; the restaurant name is shown in its own TextView instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
