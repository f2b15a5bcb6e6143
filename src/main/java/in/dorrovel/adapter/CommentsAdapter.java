/*
 * Shows comments in a RecyclerView, one row_comment row each, with the author's name and picture,
 * vote counts, text and relative date. Every list element is cast to Comment when bound, so the
 * list must hold only Comment objects whatever its declared element type. Tapping a vote count
 * hands the comment to ContentActions with this adapter as callback, and onDone then redraws all
 * rows.
 */
package in.dorrovel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.helper.DateUtils;
import in.dorrovel.model.Comment;
import in.dorrovel.model.CommentsAndSimilarStories;

import java.util.ArrayList;

/**
 * Acts as its own ContentActions callback so vote requests can ask for a redraw when they finish.
 */
public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContentActions.ActionCallback {

    /**
     * The constructor replaces this empty list with the caller's own list object, so the caller's
     * later changes show after a notify call.
     */
    public ArrayList<CommentsAndSimilarStories> comments = new ArrayList<>();
    Context context;
    private LayoutInflater inflater;
    private ContentActions actionHelper;
    /**
     * One ContentActions is created for the adapter's lifetime and reused for every row's image
     * loads and votes.
     */
    public CommentsAdapter(Context context, ArrayList<CommentsAndSimilarStories> comments) {
        this.comments = comments;
        this.context = context;
        inflater = LayoutInflater.from(context);
        actionHelper = new ContentActions(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one layout is used; viewType is passed through but the holder ignores it.
        return new CommentViewHolder(createItemView(R.layout.row_comment,parent),viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The author's name and picture come from the account provider used to post
            if (((Comment) comments.get(position)).postedBy.provider.equals("local")) {
                actionHelper.loadProfileImage(context, false, ((Comment) comments.get(position)).postedBy.local.profilePic, ((CommentViewHolder) holder).profileImage);
                ((CommentViewHolder) holder).nameText.setText(((Comment) comments.get(position)).postedBy.local.name);
            }else if(((Comment) comments.get(position)).postedBy.provider.equals("facebook")){
                actionHelper.loadProfileImage(context,false,((Comment) comments.get(position)).postedBy.facebook.profilePic,
                        ((CommentViewHolder) holder).profileImage);
                ((CommentViewHolder) holder).nameText.setText(((Comment) comments.get(position)).postedBy.facebook.name);
            }else if(((Comment) comments.get(position)).postedBy.provider.equals("google")){
                actionHelper.loadProfileImage(context,false,((Comment) comments.get(position)).postedBy.google.profilePic, ((CommentViewHolder) holder).profileImage);
                ((CommentViewHolder) holder).nameText.setText(((Comment) comments.get(position)).postedBy.google.name);
            }
            ((CommentViewHolder) holder).upvoteText.setText(""+((Comment) comments.get(position)).upvotes);
            ((CommentViewHolder) holder).downvoteText.setText(""+((Comment) comments.get(position)).downvotes);
            ((CommentViewHolder) holder).commentText.setText(((Comment) comments.get(position)).commentText);
            ((CommentViewHolder) holder).dateText.setText(DateUtils.getTimeAgo(((Comment) comments.get(position)).date));

            ((CommentViewHolder) holder).upvoteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionHelper.upvoteComment(context,(Comment) comments.get(position),CommentsAdapter.this);
                }
            });
            ((CommentViewHolder) holder).downvoteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionHelper.downvoteComment(context,(Comment) comments.get(position),CommentsAdapter.this);
                }
            });

    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onDone() {
        notifyDataSetChanged();
    }


    /**
     * Looks up the row's views once, so binding does not search the layout again.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText, commentText, dateText, upvoteText, downvoteText;
        private ImageView profileImage;

        public CommentViewHolder(View view,int viewType) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tvProfileName);
            commentText = (TextView) view.findViewById(R.id.tvComment);
            dateText = (TextView) view.findViewById(R.id.tvDaysAgo);
            upvoteText = (TextView) view.findViewById(R.id.tvUpvote);
            downvoteText = (TextView) view.findViewById(R.id.tvDownVote);
            profileImage = (ImageView) view.findViewById(R.id.ivProfilePic);
        }
    }

    private View createItemView(int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }


}
