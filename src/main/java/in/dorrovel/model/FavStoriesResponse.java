package in.dorrovel.model;

import java.util.ArrayList;

/**
 * The Story list is held in data, with no count field.
 */
public class FavStoriesResponse
{
	public ArrayList<Story> data;
}
