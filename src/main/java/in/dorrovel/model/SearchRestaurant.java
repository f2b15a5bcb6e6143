package in.dorrovel.model;

import in.dorrovel.adapter.SearchItem;

/**
 * Only _id and name are kept for a restaurant result.
 */
public class SearchRestaurant extends SearchItem
{
	public String _id;

	public String name;
}
