/*
 * Wraps a list of Review objects in one public field.
 */
package in.dorrovel.helper;

import in.dorrovel.model.Review;

import java.util.ArrayList;

public class ReviewList {
    public ArrayList<Review> reviews;
}
