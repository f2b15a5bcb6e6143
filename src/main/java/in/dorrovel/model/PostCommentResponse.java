/*
 * Wraps the single Comment returned in data after posting.
 */
package in.dorrovel.model;

public class PostCommentResponse
{
	public Comment data;
}
