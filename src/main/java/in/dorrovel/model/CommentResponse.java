package in.dorrovel.model;

import java.util.ArrayList;

/**
 * count is a separate field, and nothing here ties it to the size of data.
 */
public class CommentResponse
{
	public int count;

	public ArrayList<Comment> data;
}
