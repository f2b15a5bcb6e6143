/*
 * Serializable summary of a food item: id, name, price, veg flag, image.
 */
package in.dorrovel.model;

import java.io.Serializable;

public class TopFoodEateries implements Serializable {
    public String _id;
    public String name;
    public String price;
    public boolean isVeg;
    public String  imageUrl;

}
