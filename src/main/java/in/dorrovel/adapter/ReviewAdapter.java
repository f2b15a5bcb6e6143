/*
 * Feeds a RecyclerView with a mixed list of reviews and similar eateries, choosing each row's
 * layout from the item's runtime class. Review rows show the author by login provider, a rating,
 * vote counts, the comment and a relative date. Their vote labels call ContentActions with this
 * adapter as the callback, and onDone redraws the whole list. Similar-eatery rows show an image,
 * name, description and average rating, and open that eatery's screen on a tap.
 */
package in.dorrovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.activity.SingleEateryActivity;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.helper.DateUtils;
import in.dorrovel.model.CommentsAndSimilarStories;
import in.dorrovel.model.Review;
import in.dorrovel.model.SimilarEateries;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContentActions.ActionCallback{
    Context context;
    /**
     * The constructor replaces this empty list with its argument, which it keeps by reference, so
     * the caller and the adapter share one list.
     */
    public ArrayList<CommentsAndSimilarStories> items = new ArrayList<>();
    private LayoutInflater inflater;
    private ContentActions actionHelper;

    public ReviewAdapter(Context context, ArrayList<CommentsAndSimilarStories> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        actionHelper = new ContentActions();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null only for a view type other than 0 or 1, which getItemViewType never returns.
        ItemViewHolder viewHolder = null;
        switch (viewType){
            case 0: viewHolder = new ItemViewHolder(inflateView(R.layout.row_review, viewGroup),viewType);
                break;
            case 1: viewHolder = new ItemViewHolder(inflateView(R.layout.row_similar_eateries, viewGroup),viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onDone() {
        // Callback handed to ContentActions with each vote; redrawing every row shows whatever
        // that helper changed on the Review.
        notifyDataSetChanged();
    }


    private View inflateView(int layoutId, ViewGroup viewGroup) {
        return inflater.inflate(layoutId, viewGroup, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        switch (getItemViewType(position)){
            case 0:
                // The provider string selects which account block holds the name and picture:
                // "local", "facebook" or "google". Any other value leaves both views as they were.
                if(((Review) items.get(position)).postedBy.provider.equals("local")){
                    actionHelper.loadProfileImage(context,false,((Review) items.get(position)).postedBy.local.profilePic, ((ItemViewHolder) viewHolder).profileImage);
                    ((ItemViewHolder) viewHolder).nameText.setText(((Review) items.get(position)).postedBy.local.name);
                }else if(((Review) items.get(position)).postedBy.provider.equals("facebook")){
                    actionHelper.loadProfileImage(context,false,((Review) items.get(position)).postedBy.facebook.profilePic, ((ItemViewHolder) viewHolder).profileImage);
                    ((ItemViewHolder) viewHolder).nameText.setText(((Review) items.get(position)).postedBy.facebook.name);
                }else if(((Review) items.get(position)).postedBy.provider.equals("google")){
                    actionHelper.loadProfileImage(context,false, ((Review) items.get(position)).postedBy.google.profilePic, ((ItemViewHolder) viewHolder).profileImage);
                    ((ItemViewHolder) viewHolder).nameText.setText(((Review) items.get(position)).postedBy.google.name);
                }

                // The score is doubled for the bar, so a score of 2.5 fills 5; a missing score
                // shows an empty bar.
                if(((Review) items.get(position)).dorrovelScore!=null)
                    ((ItemViewHolder) viewHolder).ratingBar.setRating(((Review) items.get(position)).dorrovelScore.dorrovelScore * 2);
                else
                    ((ItemViewHolder) viewHolder).ratingBar.setRating(0);

               ((ItemViewHolder) viewHolder).upvoteText.setText("" + ((Review) items.get(position)).upvotes);
               ((ItemViewHolder) viewHolder).downvoteText.setText("" + ((Review) items.get(position)).downvotes);

                ((ItemViewHolder) viewHolder).commentText.setText(((Review) items.get(position)).commentText);
                ((ItemViewHolder) viewHolder).commentText.setVisibility(TextUtils.isEmpty(((Review) items.get(position)).commentText)?View.GONE:View.VISIBLE);
                ((ItemViewHolder) viewHolder).dateText.setText(DateUtils.getTimeAgo(((Review) items.get(position)).date));

                ((ItemViewHolder) viewHolder).upvoteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts on the Review at the position captured at bind time and passes this
                        // adapter so onDone can refresh the list.
                        actionHelper.upvoteReview(context, (Review) items.get(position), ReviewAdapter.this);
                    }
                });
                ((ItemViewHolder) viewHolder).downvoteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionHelper.downvoteReview(context, (Review) items.get(position), ReviewAdapter.this);
                    }
                });
                break;
            case 1:
                // Uses the first entry of imageURL, so each similar eatery needs at least one
                // image.
                actionHelper.loadImage(context,((SimilarEateries) items.get(position)).imageURL.get(0).url, ((ItemViewHolder) viewHolder).similarImage);
                ((ItemViewHolder) viewHolder).titleText.setText(((SimilarEateries)items.get(position)).name);
                ((ItemViewHolder) viewHolder).descriptionText.setText(((SimilarEateries) items.get(position)).description);
                // The average is the sum of ratings divided by their count; when that gives NaN
                // the text shows "0", otherwise one decimal place, e.g. a sum of 18 over 4 ratings
                // shows "4.5".
                float rating = ((SimilarEateries) items.get(position)).userDorrovelScoreHelper.sumOfRating / ((SimilarEateries) items.get(position)).userDorrovelScoreHelper.count;
                ((ItemViewHolder) viewHolder).ratingText.setText(Float.isNaN(rating)? "0" : String.format("%.1f",rating));
                ((ItemViewHolder) viewHolder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the tapped eatery's screen by passing its _id as "eateryId".
                        Intent intent = new Intent(context, SingleEateryActivity.class);
                        intent.putExtra("eateryId",((SimilarEateries)items.get(position))._id);
                        context.startActivity(intent);
                    }
                });
                break;
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Review maps to 0 and SimilarEateries to 1; any other class also gets 0.
        int type = 0;
        if(items.get(position) instanceof Review)
            type = 0;
        else if(items.get(position) instanceof SimilarEateries)
            type = 1;
        return type;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText,commentText,dateText,upvoteText,downvoteText,titleText,descriptionText,ratingText;
        private ImageView profileImage,similarImage;
        private RatingBar ratingBar;
        private LinearLayout container;

        /**
         * The view type decides which views are looked up and the other set stays null, so a
         * holder can only be bound with items of its own type.
         */
        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            if(viewType == 0){
                nameText = (TextView) itemView.findViewById(R.id.tvProfileName);
                commentText = (TextView) itemView.findViewById(R.id.tvComment);
                dateText = (TextView) itemView.findViewById(R.id.tvDaysAgo);
                upvoteText = (TextView) itemView.findViewById(R.id.tvUpvote);
                downvoteText = (TextView) itemView.findViewById(R.id.tvDownVote);
                profileImage = (ImageView) itemView.findViewById(R.id.ivProfilePic);
                ratingBar = (RatingBar) itemView.findViewById(R.id.rbRating);
            }else if(viewType == 1){
                titleText = (TextView) itemView.findViewById(R.id.tvTitle);
                descriptionText = (TextView) itemView.findViewById(R.id.food_desc_text);
                similarImage = (ImageView) itemView.findViewById(R.id.ivSimilarStory);
                ratingText = (TextView) itemView.findViewById(R.id.rating_text);
                container = (LinearLayout) itemView.findViewById(R.id.rlReview);
            }
        }
    }


}
