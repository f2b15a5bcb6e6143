/*
 * Shows one recommended food passed in the intent as the "topFoods" parcelable, lets the user rate
 * it on the server, or opens the food's eatery. initViews fills the views from topFood. The rating
 * bar listener keeps the user's choice in selectedRating, which submitRating halves before
 * sending. A successful submit copies the server's new rating back into topFood, redraws the
 * rating text and sets rated, so leaving by back or the close icon then returns RESULT_OK to the
 * caller.
 */
package in.dorrovel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.AlertHelper;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.model.ErrorResponse;
import in.dorrovel.model.ReviewTopFood;
import in.dorrovel.model.TopFood;

import java.text.DecimalFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecommendDialogActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView closeButton;

    private TopFood topFood;

    private Button orderNowButton;

    private ImageView foodImage;

    private ImageView vegIcon;

    private TextView foodName;

    private TextView locationText;

    private RatingBar ratingBar;

    private TextView ratingText;

    private Button rateButton;

    /**
     * Set only after a successful submit; onBackPressed reports RESULT_OK only when it is true.
     */
    private boolean rated;

    /**
     * Starts at -1 so that pressing rate before the bar has a value is refused in submitRating;
     * otherwise holds the bar's value, which is twice the server's score.
     */
    private Float selectedRating = -1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_dialog);


        // Every view filled in initViews reads from this object, so it must be set before
        // initViews runs.
        topFood = getIntent().getExtras().getParcelable("topFoods");

        initViews();

    }

    private void initViews() {

        closeButton = (ImageView) findViewById(R.id.close);
        foodImage = (ImageView) findViewById(R.id.ivFoodImage);
        vegIcon = (ImageView) findViewById(R.id.ivVegorNv);
        foodName = (TextView) findViewById(R.id.tvFoodName);
        locationText = (TextView) findViewById(R.id.tvLocation);
        ratingText = (TextView) findViewById(R.id.rating_text);
        ratingBar = (RatingBar) findViewById(R.id.rbRating);

        new ContentActions().loadImage(this, topFood.imageUrl, foodImage);
        vegIcon.setImageResource(topFood.isVeg ? R.drawable.veg : R.drawable.nonveg);
        foodName.setText(topFood.name);
        locationText.setText(topFood.restaurantId.name);
        updateRatingText();

        closeButton.setOnClickListener(this);
        orderNowButton = (Button) findViewById(R.id.bOrderNow);
        orderNowButton.setOnClickListener(this);

        rateButton = (Button) findViewById(R.id.bRate);
        rateButton.setOnClickListener(this);

        // Registered before the stored score is applied below, so that setRating call also reaches
        // this listener and rating again without touching the bar resends the existing score.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                selectedRating = rating;
            }
        });

        if (topFood.isRatedByMe) {
            // The bar works on twice the server's scale: a stored score of 3.5 shows as 7.
            ratingBar.setRating(topFood.myScore * 2);
        }
    }

    private void updateRatingText() {
        // Keeps at most one decimal: 4.0 shows as "4" and 3.75 as "3.8", while a NaN rating shows
        // "0".
        DecimalFormat ratingDecimalFormatter = new DecimalFormat("#.#");
        ratingText.setText(Float.isNaN(topFood.rating) ? "0" : ratingDecimalFormatter.format(topFood.rating));
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, or the caller would not
        // receive it.
        if (rated) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close: {
                onBackPressed();
                break;
            }
            case R.id.bRate: {
                submitRating();
                break;
            }
            case R.id.bOrderNow: {
                Intent intent = new Intent(this, SingleEateryActivity.class);
                intent.putExtra("eateryId", topFood.restaurantId._id);
                // The dialog is finished before the eatery screen opens, so back from there does
                // not return here.
                finish();
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                startActivity(intent);
                break;
            }
        }
    }

    private void submitRating() {
        final ProgressDialog progressDialog = new ProgressDialog(RecommendDialogActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Zero and the initial -1 are refused with a toast and nothing is sent.
        if (selectedRating > 0) {
            progressDialog.show();
            // Halves the bar value back to the server scale, e.g. a bar value of 7 is sent as 3.5.
            ApiClient.getApi().rateTopFood(topFood._id, selectedRating / 2, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    try {
                        progressDialog.dismiss();
                        // The body is read from the callback's first argument and parsed as the
                        // review result; only its rating is used, and any exception is printed
                        // with no toast shown.
                        ReviewTopFood reviewTopFood = JsonHelper.fromJson(ResponseUtils.bodyToString((Response) o), ReviewTopFood.class);
                        topFood.rating = reviewTopFood.rating;
                        rated = true;
                        topFood.isRatedByMe = true;
                        updateRatingText();

                        (new AlertHelper()).showToast(getString(R.string.successfully_reviewd), RecommendDialogActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    try {
                        progressDialog.dismiss();
                        // When the error carries no readable body, the exception is printed and no
                        // toast appears.
                        ErrorResponse resp = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()), ErrorResponse.class);
                        (new AlertHelper()).showToast(resp.message, RecommendDialogActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            (new AlertHelper()).showToast(getString(R.string.review_empty), RecommendDialogActivity.this);
        }
    }
}
