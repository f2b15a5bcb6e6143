/*
 * Comment record with vote tallies, text, author, target reference and state flag.
 */
package in.dorrovel.model;

public class VotedComment {


    public int upvotes;
    public int downvotes;
    public String commentText;
    public String _id;
    public String date;
    public String referenceType;
    public String referenceId;
    public String postedBy;
    public int __v;
    public boolean state;



}
