/*
 * Search hit for an eatery, carrying its id and name as a SearchItem.
 */
package in.dorrovel.model;

import in.dorrovel.adapter.SearchItem;

public class SearchRestaurant extends SearchItem
{
	public String _id;

	public String name;
}
