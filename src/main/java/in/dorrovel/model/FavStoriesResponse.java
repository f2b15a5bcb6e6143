/*
 * Wraps the list of Story items in data.
 */
package in.dorrovel.model;

import java.util.ArrayList;

public class FavStoriesResponse
{
	public ArrayList<Story> data;
}
