/*
 * Shows one TopFood dish from the parcelable "topFood" extra in the shared order layout: its veg
 * or non-veg icon, its name, the restaurant's name and the price. The call view dials the
 * restaurant's first contact number, and the locate view opens a map at its coordinates. Closing
 * and Back both use the slide-down animation.
 */
package in.dorrovel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.model.TopFood;

public class OrderFoodActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView closeButton, vegIndicator;
    private TextView foodNameView, callButton, locateButton, locationView, priceView;
    /**
     * Must be set from the intent before initViews, which reads it immediately.
     */
    private TopFood topFood;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_food);

        topFood = getIntent().getExtras().getParcelable("topFood");
        initViews();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        vegIndicator = (ImageView) findViewById(R.id.ivVegorNv);
        foodNameView = (TextView) findViewById(R.id.tvFoodName);
        locationView = (TextView) findViewById(R.id.tvLocation);
        priceView = (TextView) findViewById(R.id.rating_text);
        callButton = (TextView) findViewById(R.id.tvCall);
        locateButton = (TextView) findViewById(R.id.tvLocate);

        // Shows the veg icon when isVeg is true, otherwise the non-veg icon.
        vegIndicator.setImageResource(topFood.isVeg ? R.drawable.veg : R.drawable.nonveg);
        foodNameView.setText(topFood.name);
        locationView.setText(topFood.restaurantId.name);
        // The empty-string prefix turns the price into text before it is shown.
        priceView.setText("" + topFood.price);
        callButton.setText(getString(R.string.call) + " " + topFood.restaurantId.name);
        locateButton.setText(getString(R.string.getToDominos) + " " +topFood.restaurantId.name);
        callButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                // finish() comes before the transition override so the slide-down animation is
                // used, the same as for Back.
                finish();
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                break;
            case R.id.tvCall:
                // Only index 0 of contactNumbers is dialed, so an empty list cannot be used here.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + topFood.restaurantId.contactNumbers.get(0))));
                break;
            case R.id.tvLocate:
                // Same geo URI format as the menu gallery: the coordinates, then the name in
                // parentheses as the pin label.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + topFood.restaurantId.latitude + "," + topFood.restaurantId.longitude + "?q="
                        + topFood.restaurantId.latitude + "," + topFood.restaurantId.longitude + "(" + topFood.restaurantId.name + ")")));
                break;
        }
    }
}
