/*
 * Request body carrying nested tag groups, global tags and a page number, with optional
 * coordinates.
 */
package in.dorrovel.model;

import java.util.ArrayList;

public class TagListRequestBody {


    public String latitude;
    public String longitude;
    public ArrayList<ArrayList<String>> tagList;
    public int page;
    public ArrayList<String> globalTags;



    public TagListRequestBody(String latitude, String longitude, ArrayList<ArrayList<String>> tagList, ArrayList<String> globalTags, int page) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.tagList = tagList;
        this.page = page;
        this.globalTags = globalTags;

    }


    /**
     * Leaves latitude and longitude null, unlike the five-argument constructor.
     */
    public TagListRequestBody( ArrayList<ArrayList<String>> tagList, ArrayList<String> globalTags, int page) {
        this.tagList = tagList;
        this.page = page;
        this.globalTags = globalTags;
    }
    /**
     * Prints only tagList; string concatenation turns a null list into the text null.
     */
    @Override
    public String toString() {
        return tagList+"";
    }



}
