package in.dorrovel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable, so renaming or retyping a field changes the serialized form.
 */
public class SingleEateryWithSimilar implements Serializable {

    public Eatery Restaurant;
    public ArrayList<TopFood> TopFoods;
    public ArrayList<SimilarEateries> similarRestaurants;



}
