/*
 * Lists the user's favourite top foods in a RecyclerView. Each FavTopFoodModel is bound to an
 * image, rating, price, name, restaurant name, description, like count, a veg or non-veg icon and
 * at most three tag chips. A NaN rating shows as "0", and others show with one decimal. The order
 * button starts OrderFavFoodActivity with the whole model and slides it in from below. After a
 * like tap, onDone makes the owning fragment refresh before every row is redrawn. The context must
 * be an Activity.
 */
package in.dorrovel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.activity.OrderFavFoodActivity;
import in.dorrovel.customviews.FlowLayout;
import in.dorrovel.fragment.FavTopFoodFragment;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.model.FavTopFoodModel;

import java.util.ArrayList;

/**
 * Adapter for favourite top foods. Every row shows the active like icon, and its click goes
 * through unlikeFavTopFood.
 */
public class FavTopFoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContentActions.ActionCallback {

    /**
     * Recomputed on each bind as that row's chip count.
     */
    private int tagCount;
    private Context context;
    LayoutInflater inflater;
    private ArrayList<FavTopFoodModel> items;
    private Activity activity;
    /**
     * Package-private, unlike the other fields; onDone uses it to reload the list.
     */
    FavTopFoodFragment fragment;
    private ContentActions helper;

    public FavTopFoodAdapter(Context context, ArrayList<FavTopFoodModel> items, FavTopFoodFragment favTopFoodFragment) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // Throws ClassCastException unless the context is an Activity, whose transition is
        // overridden after the order launch.
        this.activity = (Activity) this.context;
        this.fragment = favTopFoodFragment;
        this.helper = new ContentActions();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses row_top_foods, and the view type has no effect on the holder.
        return new TopFoodViewHolder(inflateRow(R.layout.row_top_foods, parent), viewType);
    }

    private View inflateRow(int resource, ViewGroup parent) {
        return inflater.inflate(resource, parent, false);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // Not wrapped in a try, so an exception from the image load ends this bind before any
            // text is set.
            helper.loadImage(context, items.get(position).imageUrl, ((TopFoodViewHolder) holder).image);

        ((TopFoodViewHolder) holder).ratingText.setText(Float.isNaN(items.get(position).rating) ? "0" : String.format("%.1f", items.get(position).rating));
            ((TopFoodViewHolder) holder).priceText.setText("" + items.get(position).price);
            ((TopFoodViewHolder) holder).nameText.setText(items.get(position).name);
        ((TopFoodViewHolder) holder).restaurantNameText.setText(items.get(position).restaurantId.name);

        ((TopFoodViewHolder) holder).descText.setText(items.get(position).description);
        ((TopFoodViewHolder) holder).likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_active, 0, 0, 0);
        ((TopFoodViewHolder) holder).likeCount.setText("" + items.get(position).likesCount);
        ((TopFoodViewHolder) holder).vegIcon.setImageResource(items.get(position).isVeg ? R.drawable.veg : R.drawable.nonveg);

            // Margins of 5 px on each side, shared by every chip in the row.
            FlowLayout.FlowLayoutParams params = new FlowLayout.FlowLayoutParams(FlowLayout.FlowLayoutParams.WRAP_CONTENT, FlowLayout.FlowLayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            ((TopFoodViewHolder) holder).tagLayout.removeAllViews();
            // show at most three tags
            tagCount = items.get(position).customTags.size() >= 3 ? 3 : items.get(position).customTags.size();

            // Runs min(size, 3) times, so with four tags only the first three appear.
            for (int j = 0; j < tagCount; j++) {

                final TextView name = new TextView(context);
                name.setTextAppearance(context, R.style.text_14_white);
                name.setBackgroundResource(R.drawable.rounded_bg_grey);
                // Tighter padding than the other lists: at 320 dpi, 8 dp and 5 dp become 16 px and
                // 10 px.
                name.setPadding(dpToPx(8), dpToPx(5), dpToPx(8), dpToPx(5));
                name.setText(items.get(position).customTags.get(j).name);
                ((TopFoodViewHolder) holder).tagLayout.addView(name, params);
            }

            ((TopFoodViewHolder) holder).likeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter is handed to unlikeFavTopFood as its callback, and the list is also
                    // reloaded as soon as this call returns.
                    helper.unlikeFavTopFood(context, items.get(position), ((TopFoodViewHolder) holder).likeCount, items.get(position).likesCount, FavTopFoodAdapter.this);
                    onDone();
                }
            });

            ((TopFoodViewHolder) holder).orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole model goes as a Parcelable extra. The activity is started without a
                    // request code, so no result comes back.
                    Intent intent = new Intent(context, OrderFavFoodActivity.class);
                    intent.putExtra("topFood", items.get(position));
                    context.startActivity(intent);
                    // The slide-up animations apply to the OrderFavFoodActivity transition just
                    // started above.
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

                }
            });
        }

    /**
     * Resolves every view of a top food row once per inflation.
     */
    private class TopFoodViewHolder extends RecyclerView.ViewHolder {

        ImageView vegIcon;
        ImageView image;
        TextView ratingText;
        TextView priceText;
        TextView shareCount;
        TextView likeCount;
        TextView nameText;
        TextView restaurantNameText;
        TextView descText;
        TextView subDescText;
        FlowLayout tagLayout;
        Button orderButton;

        public TopFoodViewHolder(View itemView, int viewType) {
            super(itemView);
            ratingText = (TextView) itemView.findViewById(R.id.rating_text);
            priceText = (TextView) itemView.findViewById(R.id.cost_text);
            nameText = (TextView) itemView.findViewById(R.id.dish_text);
            restaurantNameText = (TextView) itemView.findViewById(R.id.place_text);
            descText = (TextView) itemView.findViewById(R.id.food_desc_text);
            subDescText = (TextView) itemView.findViewById(R.id.food_desc_text1);

            vegIcon = (ImageView) itemView.findViewById(R.id.veg_nveg_img);
            likeCount = (TextView) itemView.findViewById(R.id.like_count_text);
            shareCount = (TextView) itemView.findViewById(R.id.share_count_text);
            image = (ImageView) itemView.findViewById(R.id.dish_image);
            orderButton = (Button) itemView.findViewById(R.id.dorrovel_order_button);

            tagLayout = (FlowLayout) itemView.findViewById(R.id.dorrovel_menu_fl);
        }
    }

    @Override
    public int getItemCount() {
        // Sized from the list the fragment passed in, so changes to that list appear after a
        // notify call.
        return items.size();
    }

    @Override
    public void onDone() {
        // Reloads through the fragment, then redraws every row.
        fragment.onRefresh();
        notifyDataSetChanged();
    }

    private int dpToPx(float dps) {
        // The same dp conversion as the other adapters: dps × densityDpi / 160, truncated toward
        // zero.
        return (int) (dps * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }
}
