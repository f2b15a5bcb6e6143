/*
 * Full eatery record with its identity, address, images, contacts, tags, pricing, counts, rating,
 * score, location and two TimingModel schedules. It implements Serializable, and the shown element
 * types Gallery, CustomTag and EateryTag are Serializable too.
 */
package in.dorrovel.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Eatery implements Serializable
{

    public String _id;

    public String name;

    public String address;

    public String description;

    public boolean state;

    public int sharedCout;

    public ArrayList<Gallery> imageURL;

    public ArrayList<String> contactNumbers;

    public ArrayList<CustomTag> customTags;

    public ArrayList<EateryTag> eateryTag;

    public ArrayList<String> featureList;

    public String homeDeliverCost;

    public String minimumOrder;

    public boolean isFeatured;

    public String smallDescription;

    public ArrayList<String> cuisineTags;

    public ArrayList<String> mealTypeTags;

    public String price;

    public boolean isVeg;

    public int likesCount;

    public int reviewCount;

    public ArrayList<String> menuImages;

    public int __v;

    public float rating;

    /**
     * Coordinates appear both as the location list and as separate latitude and longitude fields;
     * nothing here keeps them in step.
     */
    public ArrayList<Double> location;

    public ArrayList<String> topDishes;

    public double latitude;

    public ArrayList<String> comments;

    public double longitude;

    public String shortAddress;

    /**
     * userDorrovelScore holds raw strings, while dorrovelScore below is a single float; neither is
     * derived from the other in this class.
     */
    public ArrayList<String> userDorrovelScore;
    public String city;

    public boolean isLikedByMe;

    public String heroImage;

    public float dorrovelScore;

    public TimingModel restaurantTiming;

    public TimingModel homeDeliveryTiming;

    /**
     * Returns Object's default class-name-and-hash form, so no field values appear in the text.
     */
    @Override
    public String toString()
    {
        return super.toString();
    }


}
