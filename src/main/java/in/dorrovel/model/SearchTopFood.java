package in.dorrovel.model;

import in.dorrovel.adapter.SearchItem;

/**
 * A top-food result keeps only _id and name.
 */
public class SearchTopFood extends SearchItem
{
	public String _id;

	public String name;
}
