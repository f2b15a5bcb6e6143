/*
 * Groups a page of stories with available filters and a poll.
 */
package in.dorrovel.model;

import java.util.ArrayList;

public class StoriesAndFilters {

    public ArrayList<Story> Stories;
    public ArrayList<Filter> Filters;
    public Poll Poll;


}
