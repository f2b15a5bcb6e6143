/*
 * Serializable story record whose identity rests only on its _id: equality and hashing compare
 * that string and ignore every other field, so edited copies of one story match in sets and maps.
 */
package in.dorrovel.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Story implements Serializable {
    public String _id;
    public ArrayList<String> tags;
    public String title;
    public Author author;
    public String heroImage;
    public String content;
    public String createdOn;
    public String city;
    public boolean isFeatured;
    public  int  commentCount;
    public int likesCount;
    public int sharedCount;
    public boolean isLikedByMe;
    public ArrayList<CustomTag> customTags;


    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        return this._id.equals(((Story) o)._id);
    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }

    /**
     * Object's default toString combines the class name with hashCode, which here comes from _id.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
