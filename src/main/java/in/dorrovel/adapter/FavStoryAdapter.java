/*
 * Lists the user's favourite stories in a RecyclerView, binding each Story to a hero image, author
 * name, handle and picture, title, like count and at most three tag chips. The like tap calls
 * ContentActions.unlikeFavStory with this adapter as callback, and then onDone has the owning
 * fragment refresh and redraws every row. Share hands the Story itself to ShareHelper. Read more
 * opens SingleStoryActivity for a result. The context must be an Activity, and read more also
 * needs it to be a HomeScreenActivity.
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
import in.dorrovel.activity.HomeScreenActivity;
import in.dorrovel.activity.SingleStoryActivity;
import in.dorrovel.customviews.FlowLayout;
import in.dorrovel.fragment.FavStoriesFragment;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.helper.ShareHelper;
import in.dorrovel.model.Story;

import java.io.InvalidObjectException;
import java.util.ArrayList;

public class FavStoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContentActions.ActionCallback {

    /**
     * Set afresh on each bind and only bounds that bind's tag loop.
     */
    private int tagCount;
    private Context context;
    LayoutInflater inflater;
    private ArrayList<Story> stories;
    private Activity activity;
    private FavStoriesFragment fragment;
    private ContentActions helper;

    public FavStoryAdapter(Context context, ArrayList<Story> stories, FavStoriesFragment fragment) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.stories = stories;
        // Throws ClassCastException unless the context is an Activity; it is kept for the
        // transition animation after read more.
        this.activity = (Activity) this.context;
        this.fragment = fragment;
        this.helper = new ContentActions();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StoryViewHolder(inflateRow(R.layout.row_stories, parent), viewType);
    }

    private View inflateRow(int resource, ViewGroup parent) {
        return inflater.inflate(resource, parent, false);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // A null entry skips the whole bind, leaving the holder's views and listeners as they were
        // last set.
        if (stories.get(position) != null) {
            helper.loadImage(context, stories.get(position).heroImage, ((StoryViewHolder) holder).image);
            ((StoryViewHolder) holder).profileNameText.setText(stories.get(position).author.name);
            ((StoryViewHolder) holder).profileHandleText.setText(stories.get(position).author.handle);
            // Loads the author's picture into its own view, separate from the hero image loaded
            // above.
            helper.loadProfileImage(context, false, stories.get(position).author.profilePic, ((StoryViewHolder) holder).profilePic);
            ((StoryViewHolder) holder).titleText.setText(stories.get(position).title);

            ((StoryViewHolder) holder).likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_active, 0, 0, 0);
            ((StoryViewHolder) holder).likeCount.setText("" + stories.get(position).likesCount);

            // All chips in this row share one params object with 5 px margins on each side.
            FlowLayout.FlowLayoutParams params = new FlowLayout.FlowLayoutParams(FlowLayout.FlowLayoutParams.WRAP_CONTENT, FlowLayout.FlowLayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            ((StoryViewHolder) holder).tagLayout.removeAllViews();
            // show at most three tags
            tagCount = stories.get(position).customTags.size() >= 3 ? 3 : stories.get(position).customTags.size();

            // Runs min(size, 3) times: seven tags give three chips, one tag gives one.
            for (int j = 0; j < tagCount; j++) {

                final TextView name = new TextView(context);
                name.setTextAppearance(context, R.style.text_14_white);
                name.setBackgroundResource(R.drawable.rounded_bg_grey);
                name.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
                name.setText(stories.get(position).customTags.get(j).name);
                ((StoryViewHolder) holder).tagLayout.addView(name, params);
            }

            ((StoryViewHolder) holder).shareCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // An InvalidObjectException from sharing is only printed, so the user sees
                        // no message.
                        new ShareHelper(context).share(stories.get(position));
                    } catch (InvalidObjectException e) {
                        e.printStackTrace();
                    }

                }
            });

            ((StoryViewHolder) holder).readMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the story id travels in the intent, under storyId; the result comes
                    // back to HomeScreenActivity with request code 104.
                    Intent intent = new Intent(context, SingleStoryActivity.class);
                    intent.putExtra("storyId", stories.get(position)._id);
                    ((HomeScreenActivity) context).startActivityForResult(intent, 104);
                    activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }
            });

            ((StoryViewHolder) holder).likeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The model is found by the position fixed at bind time, and onDone below
                    // reloads at once instead of waiting for the helper's callback.
                    helper.unlikeFavStory(context, stories.get(position), ((StoryViewHolder) holder).likeCount, stories.get(position).likesCount, FavStoryAdapter.this);
                    onDone();
                }
            });
        }
    }

    /**
     * Finds the row's views once per inflation, including the author block and the read more
     * button.
     */
    private class StoryViewHolder extends RecyclerView.ViewHolder {

        TextView daysAgoText;
        TextView profileNameText;
        TextView profileHandleText;
        ImageView profilePic;

        ImageView image;
        TextView descText;
        TextView titleText;
        FlowLayout tagLayout;
        Button readMoreButton;
        TextView likeCount;
        TextView shareCount;

        public StoryViewHolder(View itemView, int viewType) {
            super(itemView);
            daysAgoText = (TextView) itemView.findViewById(R.id.tvDaysAgo);
            profileNameText = (TextView) itemView.findViewById(R.id.tvProfileName);
            profileHandleText = (TextView) itemView.findViewById(R.id.tvProfileHandle);
            descText = (TextView) itemView.findViewById(R.id.food_desc_text);
            titleText = (TextView) itemView.findViewById(R.id.tvTitle);

            likeCount = (TextView) itemView.findViewById(R.id.like_count_text);
            shareCount = (TextView) itemView.findViewById(R.id.share_count_text);
            image = (ImageView) itemView.findViewById(R.id.dish_image);
            profilePic = (ImageView) itemView.findViewById(R.id.ivProfilePic);
            readMoreButton = (Button) itemView.findViewById(R.id.read_more);

            tagLayout = (FlowLayout) itemView.findViewById(R.id.dorrovel_menu_fl);
        }
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    @Override
    public void onDone() {
        // Fragment reload first, then a full redraw, since this adapter does not track which rows
        // changed.
        fragment.onRefresh();
        notifyDataSetChanged();
    }


    private int dpToPx(float dps) {
        // Converts dp to px as dps × densityDpi / 160, truncated: 12 dp at 320 dpi is 24 px.
        return (int) (dps * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }
}
