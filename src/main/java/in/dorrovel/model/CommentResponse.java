/*
 * Pairs a count with the list of Comment objects carried in data.
 */
package in.dorrovel.model;

import java.util.ArrayList;

public class CommentResponse
{
	public int count;

	public ArrayList<Comment> data;
}
