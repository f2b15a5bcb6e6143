/*
 * Response carrying the voted comment document and a server message.
 */
package in.dorrovel.model;

public class VoteCommentResponse {

    public VotedComment doc;
    public String message;

}
