/*
 * Carries an eatery's id, name, phone numbers and coordinates through a Parcel. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The eatery a top food belongs to, as its restaurantId carries it.
 */
public class Restaurant implements Parcelable
{
	public String _id;

	public String name;

	public ArrayList<String> contactNumbers;

	public double latitude;

	public double longitude;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this._id);
		dest.writeString(this.name);
		// A null list is written with a marker and read back as null, not as an empty list.
		dest.writeStringList(this.contactNumbers);
		// Coordinates are primitives, so a Restaurant built without them has 0.0 for both rather
		// than no value.
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
	}

	public Restaurant() {
	}

	protected Restaurant(Parcel in) {
		this._id = in.readString();
		this.name = in.readString();
		this.contactNumbers = in.createStringArrayList();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
	}

	public static final Parcelable.Creator<Restaurant> CREATOR = new Parcelable.Creator<Restaurant>() {
		@Override
		public Restaurant createFromParcel(Parcel source) {
			return new Restaurant(source);
		}

		@Override
		public Restaurant[] newArray(int size) {
			return new Restaurant[size];
		}
	};
}
