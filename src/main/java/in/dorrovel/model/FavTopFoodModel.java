/*
 * Favourite dish record with its restaurant, location, price, tags, image, counts and like state,
 * passed around as a Parcelable. writeToParcel emits nineteen values in a fixed sequence, and the
 * Parcel constructor must consume them in exactly that sequence. The values include nested
 * parcelables, lists and booleans packed as bytes. Adding a field means inserting it at the same
 * position on both sides.
 */
package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FavTopFoodModel implements Parcelable
{
	public String _id;

	public Restaurant restaurantId;

	public ArrayList<Double> restaurantLocation;

	public String name;

	public String price;

	public String description;

	public boolean isVeg;

	public float rating;

	public String __v;

	public boolean isFeatured,state;

	public ArrayList<CustomTag> customTags;

	public ArrayList<String> eateryTag;

	public ArrayList<String> mealTypeTags;

	public String imageUrl;

	public ArrayList<String> comments;

	public String sharedCount;

	public int likesCount;

	/**
	 * Defaults to true for new instances, but a parcel round trip replaces it with whatever byte
	 * was written.
	 */
	public boolean isLikedByMe = true;

	@Override
	public String toString()
	{
		return super.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this._id);
		// Restaurant must be Parcelable for this call. The reader rebuilds it with Restaurant's
		// class loader.
		dest.writeParcelable(this.restaurantId, flags);
		// writeList stores each Double with a type marker; the reader supplies Double's class
		// loader to decode them.
		dest.writeList(this.restaurantLocation);
		dest.writeString(this.name);
		dest.writeString(this.price);
		dest.writeString(this.description);
		// Each boolean becomes a byte of 1 or 0; the reader treats any nonzero byte as true.
		dest.writeByte(this.isVeg ? (byte) 1 : (byte) 0);
		dest.writeFloat(this.rating);
		dest.writeString(this.__v);
		dest.writeByte(this.isFeatured ? (byte) 1 : (byte) 0);
		dest.writeByte(this.state ? (byte) 1 : (byte) 0);
		// writeTypedList stores CustomTag items without class names, so the reader must pass
		// CustomTag.CREATOR to rebuild them.
		dest.writeTypedList(this.customTags);
		dest.writeStringList(this.eateryTag);
		dest.writeStringList(this.mealTypeTags);
		dest.writeString(this.imageUrl);
		dest.writeStringList(this.comments);
		dest.writeString(this.sharedCount);
		dest.writeInt(this.likesCount);
		dest.writeByte(this.isLikedByMe ? (byte) 1 : (byte) 0);
	}

	public FavTopFoodModel() {
	}

	protected FavTopFoodModel(Parcel in) {
		this._id = in.readString();
		this.restaurantId = in.readParcelable(Restaurant.class.getClassLoader());
		// readList appends into a caller-supplied list, so an empty list is created before reading
		// into it.
		this.restaurantLocation = new ArrayList<Double>();
		in.readList(this.restaurantLocation, Double.class.getClassLoader());
		this.name = in.readString();
		this.price = in.readString();
		this.description = in.readString();
		this.isVeg = in.readByte() != 0;
		this.rating = in.readFloat();
		this.__v = in.readString();
		this.isFeatured = in.readByte() != 0;
		this.state = in.readByte() != 0;
		// createTypedArrayList and createStringArrayList each allocate a new list rather than
		// filling an existing one.
		this.customTags = in.createTypedArrayList(CustomTag.CREATOR);
		this.eateryTag = in.createStringArrayList();
		this.mealTypeTags = in.createStringArrayList();
		this.imageUrl = in.readString();
		this.comments = in.createStringArrayList();
		this.sharedCount = in.readString();
		this.likesCount = in.readInt();
		this.isLikedByMe = in.readByte() != 0;
	}

	public static final Parcelable.Creator<FavTopFoodModel> CREATOR = new Parcelable.Creator<FavTopFoodModel>() {
		@Override
		public FavTopFoodModel createFromParcel(Parcel source) {
			return new FavTopFoodModel(source);
		}

		@Override
		public FavTopFoodModel[] newArray(int size) {
			return new FavTopFoodModel[size];
		}
	};
}
