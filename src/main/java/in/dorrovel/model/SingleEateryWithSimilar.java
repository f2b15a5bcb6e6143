/*
 * Serializable holder pairing one eatery with its top foods and similar eateries.
 */
package in.dorrovel.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SingleEateryWithSimilar implements Serializable {

    public Eatery Restaurant;
    public ArrayList<TopFood> TopFoods;
    public ArrayList<SimilarEateries> similarRestaurants;



}
