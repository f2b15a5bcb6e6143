/*
 * Search hit for a top food, with its id and name, as a SearchItem.
 */
package in.dorrovel.model;

import in.dorrovel.adapter.SearchItem;

public class SearchTopFood extends SearchItem
{
	public String _id;

	public String name;
}
