/*
 * Groups one story with recommended foods, same-author items and similar stories.
 */
package in.dorrovel.model;

import java.util.ArrayList;

public class SingleStoryWithSimilar {

    public Story Story;
    public ArrayList<TopFood> recommendations;
    public ArrayList<SameAuthor> sameAuthor;
    public ArrayList<SimilarStories> similarStories;



}
