/*
 * Groups search hits into four lists of restaurants, stories, top foods and tags, each element
 * type a SearchItem subclass.
 */
package in.dorrovel.model;

import java.util.ArrayList;

public class SearchResponse
{
    public ArrayList<SearchRestaurant> Restaurants;

    public ArrayList<SearchStory> Stories;

    public ArrayList<SearchTopFood> TopFoods;

    public ArrayList<SearchTag> Tags;

}
