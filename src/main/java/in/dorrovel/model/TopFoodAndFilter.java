/*
 * Groups top foods with available filters and a poll.
 */
package in.dorrovel.model;

import java.util.ArrayList;

public class TopFoodAndFilter {
    public ArrayList<TopFood> TopFoods;
    public ArrayList<Filter> Filters;
    public Poll Poll;
}
