/*
 * Eatery-like record for favourites. Here images are plain strings rather than Gallery objects,
 * and isLikedByMe defaults to true. It carries one TimingModel, for restaurant timing only.
 */
package in.dorrovel.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FavEateryModel implements Serializable
{
	public String _id;

	public String name;

	public String address;

	public String description;

	public boolean state;

	public ArrayList<String> imageURL;

	public ArrayList<String> contactNumbers;

	public ArrayList<CustomTag> customTags;

	public ArrayList<EateryTag> eateryTag;

	public String homeDeliverCost;

	public boolean isFeatured;

	public String smallDescription;

	public String shortAddress;

	public String city;

	public int sharedCout;

	public ArrayList<String> cuisineTags;

	public ArrayList<String> mealTypeTags;

	public String price;

	public boolean isVeg;

	public int likesCount;

	public int reviewCount;

	public float rating;

	/**
	 * Coordinates appear both as this list and as the separate latitude and longitude fields, with
	 * nothing here linking them.
	 */
	public ArrayList<Double> location;

	public ArrayList<String> menuImages;

	public int __v;

	/**
	 * Starts true, so an instance whose field is never assigned reads as liked; any value assigned
	 * later replaces that default.
	 */
	public boolean isLikedByMe = true;

	public double latitude;

	public double longitude;

	public ArrayList<String> topDishes;

	public ArrayList<String> userDorrovelScore;

	public String heroImage;

	public String minimumOrder;

    public TimingModel restaurantTiming;

	@Override
	public String toString()
	{
		return super.toString();
	}


}
