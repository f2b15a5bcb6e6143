/*
 * Shows the user's favourite eateries as cards in a RecyclerView. Each FavEateryModel is bound to
 * an image, rating, name, short address, price, description, like count and at most three tag
 * chips. A NaN rating shows as "0", and other ratings show with one decimal, so 3.87 shows as 3.9.
 * Tapping the like count passes the row to ContentActions.unlikeFavRestaurant with this adapter as
 * its callback, and then onDone makes the owning fragment refresh and redraws every row. The order
 * button opens SingleEateryActivity for a result. The context must be an Activity, and the order
 * tap also needs it to be a HomeScreenActivity.
 */
package in.dorrovel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.activity.HomeScreenActivity;
import in.dorrovel.activity.SingleEateryActivity;
import in.dorrovel.customviews.FlowLayout;
import in.dorrovel.fragment.FavEateriesFragment;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.helper.ShareHelper;
import in.dorrovel.model.Eatery;
import in.dorrovel.model.FavEateryModel;

import java.io.InvalidObjectException;
import java.util.ArrayList;

public class FavEateryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContentActions.ActionCallback {

    /**
     * Reset on every bind and used only as that bind's loop bound, so no value carries over
     * between rows.
     */
    private int tagCount;
    private Context context;
    LayoutInflater inflater;
    private ArrayList<FavEateryModel> eateries;
    private Activity activity;
    private FavEateriesFragment fragment;
    private ContentActions helper;

    public FavEateryAdapter(Context context, ArrayList<FavEateryModel> eateries, FavEateriesFragment fragment) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.eateries = eateries;
        // The cast throws ClassCastException unless the context is an Activity; the activity is
        // kept for overridePendingTransition after the order launch.
        this.activity = (Activity) this.context;
        this.fragment = fragment;
        this.helper = new ContentActions();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows use one layout, so the view type is passed to the holder but plays no part in
        // it.
        return new EateryViewHolder(createItemView(R.layout.row_eateries, parent), viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        try {
            // Any exception from loading the hero image is only printed, so the text fields below
            // are still bound when the image fails.
            helper.loadImage(context, eateries.get(position).heroImage, ((EateryViewHolder) holder).image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((EateryViewHolder) holder).ratingText.setText(Float.isNaN(eateries.get(position).rating) ? "0" : String.format("%.1f", eateries.get(position).rating));
        ((EateryViewHolder) holder).nameText.setText(eateries.get(position).name);
        ((EateryViewHolder) holder).locationText.setText(eateries.get(position).shortAddress);
        ((EateryViewHolder) holder).costText.setText("" + eateries.get(position).price);
        ((EateryViewHolder) holder).descText.setText(eateries.get(position).description);

        ((EateryViewHolder) holder).likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_active, 0, 0, 0);
        ((EateryViewHolder) holder).likeCount.setText("" + eateries.get(position).likesCount);

        // One params instance with 5 px margins on each side is shared by all tag chips added to
        // this row.
        FlowLayout.FlowLayoutParams params = new FlowLayout.FlowLayoutParams(FlowLayout.FlowLayoutParams.WRAP_CONTENT, FlowLayout.FlowLayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);
        ((EateryViewHolder) holder).tagLayout.removeAllViews();
        // show at most three tags
        tagCount = eateries.get(position).customTags.size() >= 3 ? 3 : eateries.get(position).customTags.size();
        // The bound is the smaller of the tag count and three: five tags give three chips, two
        // give two, and none leaves the layout empty after the removeAllViews above.
        for (int j = 0; j < tagCount; j++) {

            final TextView name = new TextView(context);
            name.setTextAppearance(context, R.style.text_14_white);
            name.setBackgroundResource(R.drawable.rounded_bg_grey);
            name.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
            name.setText(eateries.get(position).customTags.get(j).name);
            ((EateryViewHolder) holder).tagLayout.addView(name, params);
        }

        ((EateryViewHolder) holder).likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position captured at bind time picks the model, so the tap acts on whatever
                // sat at that index when the row was last bound.
                helper.unlikeFavRestaurant(context, eateries.get(position), ((EateryViewHolder) holder).likeCount, eateries.get(position).likesCount, FavEateryAdapter.this);
                // Reloading starts as soon as the helper call returns, on top of the callback also
                // handed to the helper.
                onDone();
            }
        });

        ((EateryViewHolder) holder).shareCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // An InvalidObjectException from sharing is only logged, and the user sees
                    // nothing. ShareHelper takes an Eatery, so the fields it reads are handed over.
                    Eatery eatery = new Eatery();
                    eatery._id = eateries.get(position)._id;
                    eatery.name = eateries.get(position).name;
                    eatery.city = eateries.get(position).city;
                    eatery.description = eateries.get(position).description;
                    eatery.heroImage = eateries.get(position).heroImage;
                    new ShareHelper(context).share(eatery);
                } catch (InvalidObjectException e) {
                    e.printStackTrace();
                }

            }
        });

        ((EateryViewHolder) holder).orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The eatery travels only as its id under the key eateryId, and the result comes
                // back to HomeScreenActivity's onActivityResult with request code 105.
                Intent intent = new Intent(context, SingleEateryActivity.class);
                intent.putExtra("eateryId", eateries.get(position)._id);
                ((HomeScreenActivity) context).startActivityForResult(intent, 105);
                // Must follow the launch call, since it sets the animations of the transition just
                // started.
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });

        ((EateryViewHolder) holder).card.setOnClickListener(new View.OnClickListener() {
            // An empty listener, so tapping the card body itself does nothing.
            @Override
            public void onClick(View v) {
            }
        });
    }

    private View createItemView(int resource, ViewGroup parent) {
        return inflater.inflate(resource, parent, false);
    }

    /**
     * Looks up each child view once when a row is inflated, so each bind only sets content and
     * listeners.
     */
    private class EateryViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView locationText;
        TextView costText;
        TextView shareCount;
        TextView likeCount;
        TextView nameText;
        TextView descText;
        TextView ratingText;
        Button orderButton;
        FlowLayout tagLayout;
        CardView card;

        public EateryViewHolder(View itemView, int viewType) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.flCard);
            ratingText = (TextView) itemView.findViewById(R.id.rating_text);
            costText = (TextView) itemView.findViewById(R.id.cost_text);
            nameText = (TextView) itemView.findViewById(R.id.tvEateryName);
            locationText = (TextView) itemView.findViewById(R.id.tvLocation);
            descText = (TextView) itemView.findViewById(R.id.food_desc_text);
            likeCount = (TextView) itemView.findViewById(R.id.like_count_text);
            shareCount = (TextView) itemView.findViewById(R.id.share_count_text);
            image = (ImageView) itemView.findViewById(R.id.dish_image);
            orderButton = (Button) itemView.findViewById(R.id.dorrovel_order_button);

            tagLayout = (FlowLayout) itemView.findViewById(R.id.dorrovel_menu_fl);
        }
    }

    @Override
    public int getItemCount() {
        return eateries.size();
    }

    @Override
    public void onDone() {
        // Refreshes the fragment first, then redraws every row, since the adapter does not track
        // which rows changed.
        fragment.onRefresh();
        notifyDataSetChanged();
    }


    private int dpToPx(float dps) {
        // Scales dp by densityDpi over the 160 dpi baseline and truncates: 12 dp at 480 dpi is 12
        // × 3 = 36 px.
        return (int) (dps * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }
}
