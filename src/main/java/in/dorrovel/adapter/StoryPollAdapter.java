/*
 * Binds a mixed list of stories and polls to a RecyclerView and picks a view type from each item's
 * runtime class: a Story is type 0, and anything else is type 1 and is cast to Poll.
 * onCreateViewHolder inflates a different row layout for each type, and StoryPollHolder looks up
 * only that type's views. A story row shows at most three tags, and its like, share, read-more and
 * card taps go to ContentActions, ShareHelper or openStory. Like results return through onDone. A
 * poll row gets a nested PollOptionAdapter, and answering it removes the poll from a
 * HomeScreenActivity host. The context must be an Activity.
 */
package in.dorrovel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import in.dorrovel.activity.SingleStoryActivity;
import in.dorrovel.customviews.FlowLayout;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.helper.ShareHelper;
import in.dorrovel.model.Poll;
import in.dorrovel.model.Story;

import java.io.InvalidObjectException;
import java.util.ArrayList;

public class StoryPollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ContentActions.ActionCallback {

    /**
     * Scratch value rewritten on each story bind; it holds how many tags that row shows.
     */
    private int tagCount;
    private Context context;
    LayoutInflater inflater;
    private ArrayList<Object> items;
    private Activity activity;
    /**
     * One helper serves every row, for image loading and for like and unlike requests.
     */
    private ContentActions likeHelper;


    public StoryPollAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
        // Throws ClassCastException if the context is not an Activity; openStory needs it to start
        // an activity for a result.
        activity = (Activity) this.context;
        likeHelper = new ContentActions();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        StoryPollHolder storyPollHolder = null;

        // getItemViewType returns only 0 or 1; any other value would leave the holder null.
        switch (viewType) {
            case 0: // Stories
                storyPollHolder = new StoryPollHolder(inflateView(R.layout.row_stories, viewGroup), viewType);
                break;

            case 1: // Polls
                storyPollHolder = new StoryPollHolder(inflateView(R.layout.row_poll, viewGroup), viewType);
                break;
        }


        return storyPollHolder;

    }

    private View inflateView(int res, ViewGroup viewGroup) {
        return inflater.inflate(res, viewGroup, false);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        switch (getItemViewType(position)) {

            case 0: // Stories

                // The listeners below capture this final story and are set again on every bind, so
                // a recycled row never acts on its previous item.
                final Story story = (Story) items.get(position);

                likeHelper.loadImage(context, story.heroImage, ((StoryPollHolder) viewHolder).dishImage);
                ((StoryPollHolder) viewHolder).nameText.setText(story.author.name);
                ((StoryPollHolder) viewHolder).handleText.setText("@" + story.author.handle);
                likeHelper.loadProfileImage(context, false, story.author.profilePic, ((StoryPollHolder) viewHolder).profileImage);
                ((StoryPollHolder) viewHolder).titleText.setText(story.title);
                ((StoryPollHolder) viewHolder).likeCountText.setCompoundDrawablesWithIntrinsicBounds(story.isLikedByMe ? R.drawable.like_active : R.drawable.like_, 0, 0, 0);
                ((StoryPollHolder) viewHolder).likeCountText.setText(story.likesCount + "");

                // One params object with 5px margins on each side is shared by every tag added in
                // this bind.
                FlowLayout.FlowLayoutParams lp = new FlowLayout.FlowLayoutParams(FlowLayout.FlowLayoutParams.WRAP_CONTENT, FlowLayout.FlowLayoutParams.WRAP_CONTENT);
                lp.setMargins(5, 5, 5, 5);

                ((StoryPollHolder) viewHolder).menuFlow.removeAllViews();

                // Tags left by a recycled row were cleared just above; at most three are shown, so
                // five tags give 3, two give 2 and none gives 0.
                tagCount = story.customTags.size() >= 3 ? 3 : story.customTags.size();

                for (int j = 0; j < tagCount; j++) {

                    TextView tag = new TextView(context);
                    tag.setTextAppearance(context, R.style.text_14_white);
                    tag.setBackgroundResource(R.drawable.rounded_bg_grey);
                    // 12dp of horizontal and 8dp of vertical padding, converted to pixels by
                    // dpToPx.
                    tag.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
                    tag.setText(story.customTags.get(j).name);
                    ((StoryPollHolder) viewHolder).menuFlow.addView(tag, lp);

                }

                ((StoryPollHolder) viewHolder).shareCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // If share throws InvalidObjectException, the trace is printed and the
                            // tap has no other effect.
                            new ShareHelper(context).share(story);
                        } catch (InvalidObjectException iex) {
                            iex.printStackTrace();
                        }
                    }
                });

                ((StoryPollHolder) viewHolder).readMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openStory(story);
                    }
                });

                ((StoryPollHolder) viewHolder).likeCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The choice uses the state at tap time: not liked calls like, liked calls
                        // unlike. Both get the current count and this adapter as the callback, so
                        // onDone refreshes the list.
                        if (!story.isLikedByMe) {
                            likeHelper.likeStory(context, story,
                                    ((StoryPollHolder) viewHolder).likeCountText, story.likesCount, StoryPollAdapter.this);

                        } else {
                            likeHelper.unlikeStory(context, story,
                                    ((StoryPollHolder) viewHolder).likeCountText, story.likesCount, StoryPollAdapter.this);
                        }

                    }
                });

                ((StoryPollHolder) viewHolder).cardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openStory(story);
                    }
                });

                break;
            case 1: // Polls

                Poll poll = (Poll) items.get(position);
                ((StoryPollHolder) viewHolder).pollTitle.setText(poll.question);

                // A poll with null or empty options gets only its title, and its option list is
                // cleared of any recycled poll's options.
                if (poll.options != null && poll.options.size() > 0) {

                    // An optionType of "image", in any letter case, gets the horizontal manager;
                    // every other value gets the vertical one.
                    bindPoll(((StoryPollHolder) viewHolder).pollRecycler, poll,
                            poll.optionType.equalsIgnoreCase("image") ? ((StoryPollHolder) viewHolder).horizontalLayout
                                    : ((StoryPollHolder) viewHolder).verticalLayout);
                } else {
                    ((StoryPollHolder) viewHolder).pollRecycler.setAdapter(null);
                }
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Every non-Story item maps to type 1 and is later cast to Poll, so items may hold only
        // Story and Poll objects.
        if (items.get(position) instanceof Story)
            return 0;
        else
            return 1;
    }

    /**
     * The result goes back to the hosting activity with request code 102, and the custom animation
     * applies to this transition.
     */
    private void openStory(Story story) {
        Intent intent = new Intent(context, SingleStoryActivity.class);
        intent.putExtra("storyId", story._id);
        activity.startActivityForResult(intent, 102);
        activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onDone() {
        // Callback given to likeStory and unlikeStory; it rebinds every row, so icons and counts
        // are redrawn from the items' current fields.
        notifyDataSetChanged();
    }

    private void bindPoll(RecyclerView recyclerView, final Poll poll, LinearLayoutManager layoutManager) {

        // A new option adapter holding this poll and its options is built on every bind.
        PollOptionAdapter pollAdapter = new PollOptionAdapter(context, poll, poll.options, new PollOptionAdapter.OnAnswerListener() {
            @Override
            public void onAnswered() {

                // The answered poll is removed only when the host is HomeScreenActivity. In any
                // other host, answering does nothing further here.
                if (context instanceof HomeScreenActivity) {
                    ((HomeScreenActivity) context).removePoll(poll);

                }
            }
        });


        // The manager comes from the holder, which owns one of each orientation.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(pollAdapter);
        // Tells the list that its own size does not change when the option adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);

    }

    private int dpToPx(float dp) {
        // densityDpi divided by 160 is the pixel scale for one dp, and the cast truncates: 12dp at
        // 480dpi gives 12 × 3.0 = 36px, and 8dp at 213dpi gives 10.65, stored as 10.
        return (int) (dp * (this.context.getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    /**
     * A single holder class serves both row kinds; only the fields for its view type are looked
     * up, and the rest stay null.
     */
    private class StoryPollHolder extends RecyclerView.ViewHolder {

        TextView daysAgoText, nameText, handleText, foodDescText, titleText, likeCountText, shareCountText;
        ImageView dishImage, profileImage;
        Button readMoreButton;

        FlowLayout menuFlow;

        RelativeLayout cardLayout;

        TextView pollTitle;
        RecyclerView pollRecycler;
        /**
         * Each holder makes its own pair because a LinearLayoutManager can be attached to only one
         * RecyclerView at a time.
         */
        LinearLayoutManager horizontalLayout, verticalLayout;

        public StoryPollHolder(View itemView, int viewType) {

            super(itemView);

            switch (viewType) {
                case 0: // Stories
                    daysAgoText = (TextView) itemView.findViewById(R.id.tvDaysAgo);
                    nameText = (TextView) itemView.findViewById(R.id.tvProfileName);
                    handleText = (TextView) itemView.findViewById(R.id.tvProfileHandle);
                    foodDescText = (TextView) itemView.findViewById(R.id.food_desc_text);
                    titleText = (TextView) itemView.findViewById(R.id.tvTitle);
                    likeCountText = (TextView) itemView.findViewById(R.id.like_count_text);
                    shareCountText = (TextView) itemView.findViewById(R.id.share_count_text);
                    dishImage = (ImageView) itemView.findViewById(R.id.dish_image);
                    profileImage = (ImageView) itemView.findViewById(R.id.ivProfilePic);
                    readMoreButton = (Button) itemView.findViewById(R.id.read_more);
                    menuFlow = (FlowLayout) itemView.findViewById(R.id.dorrovel_menu_fl);
                    cardLayout = (RelativeLayout) itemView.findViewById(R.id.cardview_rl);
                    break;
                case 1: // Polls
                    pollTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                    pollRecycler = (RecyclerView) itemView.findViewById(R.id.rvPoll);
                    horizontalLayout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    verticalLayout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    break;
            }
        }
    }

}
