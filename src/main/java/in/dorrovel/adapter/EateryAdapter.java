/*
 * Binds a mixed feed in which getItemViewType sorts items: Eatery objects get type 0 and
 * row_eateries, every other object gets type 1 and row_poll and is cast to Poll. Eatery cards show
 * rating, name, address, price, description, likes and up to three tags. Their buttons like or
 * unlike through ContentActions, share through ShareHelper, or open SingleEateryActivity. Polls
 * fill a nested RecyclerView with a PollOptionAdapter. The adapter is the ContentActions callback
 * and redraws everything in onDone.
 */
package in.dorrovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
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
import in.dorrovel.helper.ContentActions;
import in.dorrovel.helper.ShareHelper;
import in.dorrovel.model.Eatery;
import in.dorrovel.model.Poll;

import java.io.InvalidObjectException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class EateryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContentActions.ActionCallback {
    LayoutInflater inflater;
    private Context context;
    /**
     * Holds Eatery and Poll objects together; any element that is not an Eatery must be a Poll, or
     * binding fails on the cast.
     */
    private ArrayList<Object> items;
    /**
     * Scratch value for the tag loop, overwritten on each Eatery bind; it carries nothing between
     * rows.
     */
    private int tagCount;
    private ContentActions actionHelper;


    public EateryAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        actionHelper = new ContentActions();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than 0 or 1, and getItemViewType returns just
        // those two.
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case 0:
                holder = new EateryViewHolder(createItemView(R.layout.row_eateries,parent),viewType);
                break;
            case 1:
                holder = new EateryViewHolder(createItemView(R.layout.row_poll,parent),viewType);
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)){
            case 0:

                // Pattern #.# keeps at most one decimal and drops a zero one, so 3.76 prints "3.8"
                // and 4.0 prints "4".
                final DecimalFormat decimalFormat = new DecimalFormat("#.#");
                final Eatery eatery = (Eatery) items.get(position);
                actionHelper.loadImage(context, eatery.heroImage, ((EateryViewHolder) holder).dishImage);

                // A NaN rating is shown as "0" instead of being formatted.
                float ratingValue = eatery.rating;
                String rating = "0";
                if (!Float.isNaN(ratingValue)) {
                    rating = decimalFormat.format(ratingValue);
                }

                ((EateryViewHolder) holder).ratingText.setText(rating);
                ((EateryViewHolder) holder).nameText.setText(eatery.name);
                ((EateryViewHolder) holder).locationText.setText(eatery.shortAddress);
                ((EateryViewHolder) holder).costText.setText(String.valueOf(eatery.price));
                ((EateryViewHolder) holder).descriptionText.setText(eatery.description);
                ((EateryViewHolder) holder).likeCountText.setCompoundDrawablesWithIntrinsicBounds(eatery.isLikedByMe ? R.drawable.like_active : R.drawable.like_, 0, 0, 0);
                ((EateryViewHolder) holder).likeCountText.setText(String.valueOf(eatery.likesCount));

                // One params object is shared by all the tag views added below, each with a 5
                // pixel margin on every side.
                FlowLayout.FlowLayoutParams flowLayoutParams = new FlowLayout.FlowLayoutParams(
                        FlowLayout.LayoutParams.WRAP_CONTENT,
                        FlowLayout.LayoutParams.WRAP_CONTENT);

                flowLayoutParams.setMargins(5, 5, 5, 5);

                ((EateryViewHolder) holder).menuLayout.removeAllViews();

                // Show at most three tags on a card
                if (eatery.customTags.size() >= 3) {
                    tagCount = 3;
                } else {
                    tagCount = eatery.customTags.size();
                }

                // Five customTags give tagCount 3, so only the first three are shown, while two
                // tags give tagCount 2.
                for (int i = 0; i < tagCount; i++) {
                    TextView textView = new TextView(context);
                    textView.setTextAppearance(context, R.style.text_14_white);
                    textView.setBackgroundResource(R.drawable.rounded_bg_grey);
                    // 12dp padding left and right and 8dp top and bottom, converted for the screen
                    // density by dpToPx.
                    textView.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
                    textView.setText(eatery.customTags.get(i).name);
                    ((EateryViewHolder) holder).menuLayout.addView(textView, flowLayoutParams);
                }

                ((EateryViewHolder) holder).likeCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Like or unlike is decided at click time from isLikedByMe, and the text
                        // view and current count are handed over with this adapter as callback.
                        if (!eatery.isLikedByMe) {
                            actionHelper.likeRestaurant(context, eatery, ((EateryViewHolder) holder).likeCountText, eatery.likesCount, EateryAdapter.this);
                        } else {
                            actionHelper.unlikeRestaurant(context, eatery, ((EateryViewHolder) holder).likeCountText, eatery.likesCount, EateryAdapter.this);
                        }
                    }
                });
                ((EateryViewHolder) holder).shareCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // A failing share is only logged, and the user sees no message.
                            new ShareHelper(context).share(eatery);
                        } catch (InvalidObjectException e) {
                            e.printStackTrace();
                        }
                    }
                });
                ((EateryViewHolder) holder).orderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openEatery(eatery);
                    }
                });
                ((EateryViewHolder) holder).cardView.setOnClickListener(new View.OnClickListener() {
                    // Tapping anywhere on the card opens the same screen as the order button.
                    @Override
                    public void onClick(View view) {
                        openEatery(eatery);
                    }
                });
                break;
            case 1:
                Poll poll = (Poll) items.get(position);

                ((EateryViewHolder)holder).pollTitle.setText(poll.question);
                // Image options scroll horizontally, text options vertically
                if(poll.options != null && poll.options.size() > 0) {
                    // optionType must not be null here. With no options, the list is emptied.
                    bindPollOptions(((EateryViewHolder) holder).pollList, poll, poll.optionType.equalsIgnoreCase("image") ? ((EateryViewHolder) holder).optionsImageLayout : ((EateryViewHolder) holder).optionsTextLayout);
                } else {
                    ((EateryViewHolder) holder).pollList.setAdapter(null);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(items.get(position) instanceof Eatery)
            return 0;
        return 1;
    }

    @Override
    public void onDone() {
        // ContentActions callback; redraws every row so whatever a finished like or unlike call
        // changed on an Eatery is shown.
        notifyDataSetChanged();
    }

    /**
     * Builds a new PollOptionAdapter on each bind and attaches it with the given layout manager.
     * That manager comes from the holder, which keeps one horizontal and one vertical instance for
     * reuse.
     */
    private void bindPollOptions(RecyclerView recyclerView, final Poll poll, LinearLayoutManager linearLayoutManager) {
        final PollOptionAdapter adapter = new PollOptionAdapter(context, poll, poll.options,
                new PollOptionAdapter.OnAnswerListener() {
                    @Override
                    public void onAnswered() {
                        // removePoll is called only when the host is HomeScreenActivity, and nothing
                        // happens for any other host.
                        if(context instanceof HomeScreenActivity){
                            ((HomeScreenActivity) context).removePoll(poll);
                        }
                    }
                });
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Tells the RecyclerView that option changes do not alter its own size, so it can skip
        // relayout of itself.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Sends the eatery id under "eateryId", and request code 105 lets the host activity recognise
     * the result. The context must be an AppCompatActivity, or the cast fails.
     */
    private void openEatery(Eatery eatery) {
        Intent intent = new Intent(context, SingleEateryActivity.class);
        intent.putExtra("eateryId", eatery._id);
        ((AppCompatActivity) context).startActivityForResult(intent, 105);
        ((AppCompatActivity) context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    private View createItemView(int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One holder class serves both row types; only the views for its viewType are looked up, and
     * the rest stay null.
     */
    private class EateryViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView ratingText, nameText, locationText, costText, descriptionText, likeCountText, shareCountText;
        ImageView dishImage;
        Button orderButton;
        FlowLayout menuLayout;
        TextView pollTitle;
        RecyclerView pollList;
        LinearLayoutManager optionsImageLayout;
        LinearLayoutManager optionsTextLayout;

        public EateryViewHolder(View view,int viewType) {
            super(view);
            switch (viewType){
                case 0:
                    cardView = (CardView) view.findViewById(R.id.flCard);
                    ratingText = (TextView) view.findViewById(R.id.rating_text);
                    costText = (TextView) view.findViewById(R.id.cost_text);
                    nameText = (TextView) view.findViewById(R.id.tvEateryName);
                    locationText = (TextView) view.findViewById(R.id.tvLocation);
                    descriptionText = (TextView) view.findViewById(R.id.food_desc_text);
                    likeCountText = (TextView) view.findViewById(R.id.like_count_text);
                    shareCountText = (TextView) view.findViewById(R.id.share_count_text);
                    dishImage = (ImageView) view.findViewById(R.id.dish_image);
                    orderButton = (Button) view.findViewById(R.id.dorrovel_order_button);
                    menuLayout = (FlowLayout) view.findViewById(R.id.dorrovel_menu_fl);
                    break;
                case 1:
                    pollTitle = (TextView) view.findViewById(R.id.tvTitle);
                    pollList = (RecyclerView) view.findViewById(R.id.rvPoll);
                    // Both managers are created once per poll holder, so bindPollOptions only
                    // picks one on each bind.
                    optionsImageLayout = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
                    optionsTextLayout = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Scales by densityDpi / 160, so on a 320 dpi screen 12dp becomes 24px. The int cast
     * truncates: 0.7dp on a 240 dpi screen is 1.05 and gives 1px.
     */
    private int dpToPx(float dp) {
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

}
