/*
 * Eatery summary listed as a CommentsAndSimilarStories row, with address, images, contacts, price,
 * tags, counts, location, like state and one TimingModel for restaurant timing.
 */
package in.dorrovel.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SimilarEateries extends CommentsAndSimilarStories implements Serializable
{
	public String _id;

	public String address;

	public String description;

	public boolean state;

	public String name;

	public ArrayList<Gallery> imageURL;

	public ArrayList<String> contactNumbers;

	public String homeDeliverCost;

	/**
	 * userDorrovelScoreHelper sits next to the raw userDorrovelScore list, and nothing here keeps the
	 * two in step.
	 */
	public UserDorrovelScoreHelper userDorrovelScoreHelper;

	public boolean isFeatured;

	public String smallDescription;

	public String shortAddress;

	public int sharedCout;

	public ArrayList<String> cuisineTags, mealTypeTags;

	public String price;

	public boolean isVeg;

	public ArrayList<String> comments;

	public int likesCount;

	/**
	 * Here eateryTag and customTags are plain string lists, unlike Eatery, where they hold
	 * EateryTag and CustomTag objects.
	 */
	public ArrayList<String> topDishes, menuImages, eateryTag, customTags, userDorrovelScore;

	public int __v;

	/**
	 * Coordinates appear both as this list and as the separate latitude and longitude fields
	 * below, with nothing here linking them.
	 */
	public ArrayList<Double> location;

	public double latitude;

	public double longitude;

	public boolean isLikedByMe;

	public String heroImage;

	public String minimumOrder;

    public TimingModel restaurantTiming;

	/**
	 * Returns Object's default class-name-and-hash form, since CommentsAndSimilarStories does not
	 * override toString.
	 */
	@Override
	public String toString()
	{
		return super.toString();
	}


}
