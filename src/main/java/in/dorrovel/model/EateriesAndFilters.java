/*
 * Groups a list of Eatery, one Poll and a list of Filter delivered together.
 */
package in.dorrovel.model;

import java.util.ArrayList;

public class EateriesAndFilters
{

    public ArrayList<Eatery> Restaurants;

    public Poll Poll;

    public ArrayList<Filter> Filters;


}
