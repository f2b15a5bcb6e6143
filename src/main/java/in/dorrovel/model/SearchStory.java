/*
 * Search hit for a story, giving its id and title as a SearchItem.
 */
package in.dorrovel.model;

import in.dorrovel.adapter.SearchItem;

public class SearchStory extends SearchItem
{

	public String _id;

    public String title;

}
