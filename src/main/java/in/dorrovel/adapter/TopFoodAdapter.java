/*
 * Binds a mixed list of top foods and polls to a RecyclerView: a TopFood is type 0, and every
 * other item is type 1 and is cast to Poll. A food row shows its image, rating, price, restaurant,
 * veg mark, at most three tags and a like toggle that goes through ContentActions, and the
 * toggle's onDone callback rebinds the list. The order button opens the restaurant screen and a
 * card tap opens the recommend dialog, both for a result from an AppCompatActivity host. A
 * viewMode of 1, set at construction, hides the order button. A poll row gets a nested
 * PollOptionAdapter that removes an answered poll from a HomeScreenActivity host.
 */
package in.dorrovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.activity.HomeScreenActivity;
import in.dorrovel.activity.RecommendDialogActivity;
import in.dorrovel.activity.SingleEateryActivity;
import in.dorrovel.customviews.FlowLayout;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.model.Poll;
import in.dorrovel.model.TopFood;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TopFoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ContentActions.ActionCallback {

    /**
     * Scratch value rewritten on each food bind; it holds how many tags that row shows.
     */
    private int tagCount;
    /**
     * A value of 1 hides the order button in every food row; any other value shows it.
     */
    private int viewMode = 0;

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Object> items;
    private ContentActions likeHelper;

    public TopFoodAdapter(Context context, ArrayList<Object> items, int viewMode) {

        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
        likeHelper = new ContentActions();
        this.viewMode = viewMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        TopFoodHolder topFoodHolder = null;

        // getItemViewType returns only 0 or 1; any other value would leave the holder null.
        switch (viewType) {
            case 0: // Top Foods
                topFoodHolder = new TopFoodHolder(inflateView(R.layout.row_top_foods, viewGroup), viewType);
                break;

            case 1: // Polls
                topFoodHolder = new TopFoodHolder(inflateView(R.layout.row_poll, viewGroup), viewType);
                break;
        }


        return topFoodHolder;

    }

    private View inflateView(int res, ViewGroup viewGroup) {
        return inflater.inflate(res, viewGroup, false);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        switch (getItemViewType(position)) {
            case 0: // Top Foods
                // The "#.#" pattern keeps at most one decimal and drops a trailing zero, so 4.0
                // shows "4" and 3.76 shows "3.8".
                DecimalFormat decimalFormat = new DecimalFormat("#.#");

                // The listeners below capture this final item and are set again on every bind, so
                // a recycled row acts on its current food.
                final TopFood topFood = (TopFood) items.get(position);

                likeHelper.loadImage(context, topFood.imageUrl, ((TopFoodHolder) viewHolder).dishImage);
                ((TopFoodHolder) viewHolder).ratingText.setText(Float.isNaN(topFood.rating) ? "0" : decimalFormat.format(topFood.rating));
                ((TopFoodHolder) viewHolder).costText.setText(String.valueOf(topFood.price));
                ((TopFoodHolder) viewHolder).dishText.setText(topFood.name);
                ((TopFoodHolder) viewHolder).placeText.setText(topFood.restaurantId.name);
                ((TopFoodHolder) viewHolder).descText.setText(topFood.description);
                ((TopFoodHolder) viewHolder).likeCountText.setCompoundDrawablesWithIntrinsicBounds(topFood.isLikedByMe ? R.drawable.like_active : R.drawable.like_, 0, 0, 0);
                ((TopFoodHolder) viewHolder).likeCountText.setText(String.valueOf(topFood.likesCount));
                ((TopFoodHolder) viewHolder).vegImage.setImageResource(topFood.isVeg ? R.drawable.veg : R.drawable.nonveg);
                ((TopFoodHolder) viewHolder).orderButton.setVisibility(viewMode == 1 ? View.INVISIBLE : View.VISIBLE);

                // One params object with 5px margins on each side is shared by every tag added in
                // this bind.
                FlowLayout.FlowLayoutParams lp = new FlowLayout.FlowLayoutParams(FlowLayout.FlowLayoutParams.WRAP_CONTENT, FlowLayout.FlowLayoutParams.WRAP_CONTENT);
                lp.setMargins(5, 5, 5, 5);

                ((TopFoodHolder) viewHolder).menuFlow.removeAllViews();

                // Tags left by a recycled row were cleared just above; at most three are shown, so
                // five tags give 3 and two give 2.
                tagCount = topFood.customTags.size() >= 3 ? 3 : topFood.customTags.size();

                for (int j = 0; j < tagCount; j++) {

                    TextView tag = new TextView(context);

                    // On M and later, the overload that takes only the style is used; earlier
                    // versions use the overload that also takes a context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tag.setTextAppearance(R.style.text_14_white);
                    } else {
                        tag.setTextAppearance(context, R.style.text_14_white);
                    }

                    tag.setBackgroundResource(R.drawable.rounded_bg_grey);
                    // 8dp of horizontal and 5dp of vertical padding, converted to pixels by
                    // dpToPx.
                    tag.setPadding(dpToPx(8), dpToPx(5), dpToPx(8), dpToPx(5));
                    tag.setText(topFood.customTags.get(j).name);
                    ((TopFoodHolder) viewHolder).menuFlow.addView(tag, lp);
                }

                ((TopFoodHolder) viewHolder).likeCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // The choice uses the state at tap time: not liked calls like, liked calls
                        // unlike. Both get the current count and this adapter as the callback, so
                        // onDone refreshes the list.
                        if (!topFood.isLikedByMe) {
                            likeHelper.likeTopFood(context, topFood,
                                    ((TopFoodHolder) viewHolder).likeCountText, topFood.likesCount, TopFoodAdapter.this);

                        } else {
                            likeHelper.unlikeTopFood(context, topFood,
                                    ((TopFoodHolder) viewHolder).likeCountText, topFood.likesCount, TopFoodAdapter.this);
                        }

                    }
                });

                ((TopFoodHolder) viewHolder).orderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openEatery(topFood);
                    }
                });

                ((TopFoodHolder) viewHolder).cardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openRecommendDialog(topFood);
                    }
                });

                break;
            case 1: // Polls
                final Poll topFoodPoll = (Poll) items.get(position);
                ((TopFoodHolder) viewHolder).pollTitle.setText(topFoodPoll.question);

                // A poll with null or empty options shows only its question, with no options.
                if (topFoodPoll.options != null && topFoodPoll.options.size() > 0) {

                    // An optionType of "image", in any letter case, gets the horizontal manager;
                    // every other value gets the vertical one.
                    bindPoll(((TopFoodHolder) viewHolder).pollRecycler, topFoodPoll,
                            topFoodPoll.optionType.equalsIgnoreCase("image") ? ((TopFoodHolder) viewHolder).horizontalLayout
                                    : ((TopFoodHolder) viewHolder).verticalLayout);
                } else {
                    ((TopFoodHolder) viewHolder).pollRecycler.setAdapter(null);
                }
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Every non-TopFood item maps to type 1 and is later cast to Poll, so items may hold only
        // TopFood and Poll objects.
        if (items.get(position) instanceof TopFood)
            return 0;
        else
            return 1;
    }

    /**
     * The context must be an AppCompatActivity for these casts. The restaurant's _id goes out as
     * "eateryId", with request code 200, the same code openRecommendDialog uses.
     */
    private void openEatery(TopFood topFood) {
        Intent intent = new Intent(context, SingleEateryActivity.class);
        intent.putExtra("eateryId", topFood.restaurantId._id);
        ((AppCompatActivity) context).startActivityForResult(intent, 200);
        ((AppCompatActivity) context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    /**
     * Sends the whole TopFood as the "topFoods" extra, which putExtra accepts only for a
     * Serializable or Parcelable type, and also uses request code 200 with a slide-up transition.
     */
    private void openRecommendDialog(TopFood topFood) {
        Intent intent = new Intent(context, RecommendDialogActivity.class);
        intent.putExtra("topFoods", topFood);
        ((AppCompatActivity) context).startActivityForResult(intent, 200);
        ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onDone() {
        // Callback given to likeTopFood and unlikeTopFood; it rebinds every row from the items'
        // current fields.
        notifyDataSetChanged();
    }

    private void bindPoll(RecyclerView recyclerView, final Poll poll, LinearLayoutManager layoutManager) {

        // A new option adapter holding this poll and its options is built on every bind.
        PollOptionAdapter pollAdapter = new PollOptionAdapter(context, poll, poll.options, new PollOptionAdapter.OnAnswerListener() {
            @Override
            public void onAnswered() {

                // The answered poll is removed only when hosted by HomeScreenActivity.
                if (context instanceof HomeScreenActivity) {
                    ((HomeScreenActivity) context).removePoll(poll);

                }
            }
        });


        // The manager comes from the holder, which owns one of each orientation.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(pollAdapter);
        recyclerView.setHasFixedSize(true);

    }

    private int dpToPx(float dp) {
        // densityDpi divided by 160 is the pixel scale for one dp, and the cast truncates: 8dp at
        // 480dpi gives 24px, and 5dp at 213dpi gives 6.66, stored as 6.
        return (int) (dp * (this.context.getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    /**
     * A single holder class serves both row kinds; only the fields for its view type are looked
     * up, and the rest stay null.
     */
    private class TopFoodHolder extends RecyclerView.ViewHolder {

        TextView ratingText, costText, dishText, placeText, descText, secondaryDescText,
                likeCountText, shareCountText;
        ImageView dishImage, vegImage;
        Button orderButton;
        FlowLayout menuFlow;

        RelativeLayout cardLayout;

        TextView pollTitle;
        RecyclerView pollRecycler;
        LinearLayoutManager horizontalLayout, verticalLayout;


        public TopFoodHolder(View itemView, int viewType) {
            super(itemView);

            switch (viewType) {
                case 0: // Top Foods
                    cardLayout = (RelativeLayout) itemView.findViewById(R.id.cardview_rl);
                    ratingText = (TextView) itemView.findViewById(R.id.rating_text);
                    costText = (TextView) itemView.findViewById(R.id.cost_text);
                    dishText = (TextView) itemView.findViewById(R.id.dish_text);
                    placeText = (TextView) itemView.findViewById(R.id.place_text);
                    descText = (TextView) itemView.findViewById(R.id.food_desc_text);
                    secondaryDescText = (TextView) itemView.findViewById(R.id.food_desc_text1);
                    likeCountText = (TextView) itemView.findViewById(R.id.like_count_text);
                    shareCountText = (TextView) itemView.findViewById(R.id.share_count_text);
                    dishImage = (ImageView) itemView.findViewById(R.id.dish_image);
                    vegImage = (ImageView) itemView.findViewById(R.id.veg_nveg_img);
                    orderButton = (Button) itemView.findViewById(R.id.dorrovel_order_button);
                    menuFlow = (FlowLayout) itemView.findViewById(R.id.dorrovel_menu_fl);
                    break;
                case 1: // Polls
                    pollTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                    pollRecycler = (RecyclerView) itemView.findViewById(R.id.rvPoll);
                    // Each holder makes its own pair because a LinearLayoutManager can be attached
                    // to only one RecyclerView at a time.
                    horizontalLayout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    verticalLayout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    break;
            }

        }
    }
}
