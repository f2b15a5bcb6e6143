/*
 * Holds one comment with its text, votes, author and the type and id it refers to. It inherits the
 * header-row flag, so it can share lists with other CommentsAndSimilarStories rows.
 */
package in.dorrovel.model;

import java.io.Serializable;

public class Comment extends CommentsAndSimilarStories implements Serializable
{

    public String date;

    public String _id;

    public String commentText;

    public String referenceType;

    public String referenceId;

    public boolean state;

    public int downvotes;

    public PostedBy postedBy;

    public int upvotes;

    public boolean isReview;

    public int __v;

    @Override
    public String toString()
    {
        return super.toString();
    }
}
