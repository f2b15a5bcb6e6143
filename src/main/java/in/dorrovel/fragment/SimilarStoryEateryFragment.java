/*
 * Shows one card for a related item taken from the fragment arguments under "similar". The item
 * can be an eatery, a story by the same author, or a similar story. onCreate reads the parcelable
 * and turns its runtime class into a type constant. onCreateView inflates the row layout for that
 * type, binds its views into fields and fills them from the model. Tapping an eatery card opens
 * SingleEateryActivity with "eateryId", and tapping a story card opens SingleStoryActivity with
 * "storyId". Each fill method casts story to the subclass that setViewType matched, so it must
 * only run in its own branch.
 */
package in.dorrovel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.activity.SingleEateryActivity;
import in.dorrovel.activity.SingleStoryActivity;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.helper.DateUtils;
import in.dorrovel.model.CommentsAndSimilarStories;
import in.dorrovel.model.SameAuthor;
import in.dorrovel.model.SimilarEateries;
import in.dorrovel.model.SimilarStories;

public class SimilarStoryEateryFragment extends Fragment {

    /**
     * Card kinds chosen by setViewType. A story that matches none of the three classes leaves type
     * at its default 0, which is the same value as SIMILAR_EATERY.
     */
    private static final int SIMILAR_EATERY = 0;
    private static final int SIMILAR_STORIES = 1;
    private static final int SAME_AUTHORS = 2;
    /**
     * daysAgo and the three count views are bound only by setupSameStories, so they stay null on
     * an eatery card.
     */
    private TextView daysAgo;
    private TextView title;

    private TextView foodDescription;
    private TextView rating;
    private TextView likeCount;
    private TextView commentCount;
    private TextView shareCount;
    private ImageView heroImage;
    private LinearLayout itemView;
    private int type;

    /**
     * The argument model, set in onCreate. Its runtime class decides the card kind and the cast
     * used by every fill method.
     */
    private CommentsAndSimilarStories story;
    private ContentActions contentActions = new ContentActions();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // story has to be read before setViewType inspects it, and both run before onCreateView
        // relies on type.
        retrieveDataFromBundle();
        setViewType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        if (type == SIMILAR_EATERY) {
            view = inflater.inflate(R.layout.row_similar_eateries, container, false);
            setUpSimilarEatery(view);
        } else if (type == SAME_AUTHORS) {
            view = inflater.inflate(R.layout.row_similar_stories, container, false);
            setupSameStories(view, true);
        } else if (type == SIMILAR_STORIES) {
            view = inflater.inflate(R.layout.row_similar_stories, container, false);
            setupSameStories(view, false);
        }
        return view;
    }

    private void retrieveDataFromBundle() {
        // getArguments() must not be null here. A missing "similar" entry leaves story null, and
        // null passes none of the instanceof checks.
        story = getArguments().getParcelable("similar");
    }


    private void setViewType() {
        // The checks run in this order and the first matching class wins.
        if (story instanceof SimilarEateries) {
            type = SIMILAR_EATERY;
        } else if (story instanceof SameAuthor) {
            type = SAME_AUTHORS;
        } else if (story instanceof SimilarStories) {
            type = SIMILAR_STORIES;
        }
    }


    private void setUpSimilarEatery(View view) {
        title = (TextView) view.findViewById(R.id.tvTitle);
        foodDescription = (TextView) view.findViewById(R.id.food_desc_text);
        heroImage = (ImageView) view.findViewById(R.id.ivSimilarStory);
        rating = (TextView) view.findViewById(R.id.rating_text);
        // rlReview is the clickable container of the eatery row, while story rows use rlSimilar.
        itemView = (LinearLayout) view.findViewById(R.id.rlReview);
        setSimilarEateries();

    }

    private void setupSameStories(View view, boolean isSameAuthor) {
        daysAgo = (TextView) view.findViewById(R.id.tvDaysAgo);
        likeCount = (TextView) view.findViewById(R.id.like_count_text);
        commentCount = (TextView) view.findViewById(R.id.comment_count_text);
        shareCount = (TextView) view.findViewById(R.id.share_count_text);
        title = (TextView) view.findViewById(R.id.tvTitle);
        foodDescription = (TextView) view.findViewById(R.id.food_desc_text);
        heroImage = (ImageView) view.findViewById(R.id.ivSimilarStory);
        itemView = (LinearLayout) view.findViewById(R.id.rlSimilar);
        if (isSameAuthor) {
            setUpSameAuthor();
        } else {
            setUpSimilarStory();
        }
    }

    private void setSimilarEateries() {
        // Image load failures are caught and printed, so the text fields and the click listener
        // are still set up.
        try {
            contentActions.loadImage(getActivity(), ((SimilarEateries) story).heroImage, heroImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        title.setText(((SimilarEateries) story).name);
        foodDescription.setText(((SimilarEateries) story).description);

        // The average user score is the rating sum divided by the rating count.
        float userScore = ((SimilarEateries) story).userDorrovelScoreHelper.sumOfRating/((SimilarEateries) story).userDorrovelScoreHelper.count;

        // Float.isNaN catches the zero-over-zero case of a floating-point division and shows it as
        // "0". Any other value is rounded to one decimal, so 4.333 becomes "4.3", using the
        // default locale's decimal separator.
        rating.setText(Float.isNaN(userScore) ? "0" : String.format("%.1f", userScore));
        // The listener reads the story field when the tap happens and sends the eatery id to the
        // detail screen.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SingleEateryActivity.class);
                intent.putExtra("eateryId", ((SimilarEateries) story)._id);
                startActivity(intent);

            }
        });
    }

    /**
     * The title fills both the title and the description views. Counts are concatenated onto ""
     * because TextView.setText(int) would treat an int as a string resource id.
     */
    private void setUpSameAuthor() {
        contentActions.loadImage(getActivity(), ((SameAuthor) story).heroImage, heroImage);
        title.setText(((SameAuthor) story).title);
        daysAgo.setText(DateUtils.getTimeAgo(((SameAuthor) story).createdOn));
        foodDescription.setText(((SameAuthor) story).title);
        // The like icon is chosen by isLikedByMe and set as the left compound drawable. The zeros
        // leave top, right and bottom without a drawable.
        likeCount.setCompoundDrawablesWithIntrinsicBounds(((SameAuthor) story).isLikedByMe ? R.drawable.like_active : R.drawable.like_, 0, 0, 0);
        likeCount.setText("" + ((SameAuthor) story).likesCount);
        commentCount.setText("" + ((SameAuthor) story).commentCount);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SingleStoryActivity.class);
                intent.putExtra("storyId", ((SameAuthor) story)._id);
                startActivity(intent);
            }
        });
    }

    /**
     * Mirrors setUpSameAuthor but casts to SimilarStories, so the same layout and views show this
     * subclass's fields.
     */
    private void setUpSimilarStory() {
        contentActions.loadImage(getActivity(), ((SimilarStories) story).heroImage, heroImage);
        daysAgo.setText(DateUtils.getTimeAgo(((SimilarStories) story).createdOn));
        title.setText(((SimilarStories) story).title);
        foodDescription.setText(((SimilarStories) story).title);
        likeCount.setCompoundDrawablesWithIntrinsicBounds(((SimilarStories) story).isLikedByMe ? R.drawable.like_active : R.drawable.like_, 0, 0, 0);
        likeCount.setText("" + ((SimilarStories) story).likesCount);
        commentCount.setText("" + ((SimilarStories) story).commentCount);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SingleStoryActivity.class);
                intent.putExtra("storyId", ((SimilarStories) story)._id);
                startActivity(intent);
            }
        });

    }


}
