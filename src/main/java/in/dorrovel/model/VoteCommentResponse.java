package in.dorrovel.model;

/**
 * Response carrying the voted comment in doc, plus a text message.
 */
public class VoteCommentResponse {

    public VotedComment doc;
    public String message;

}
