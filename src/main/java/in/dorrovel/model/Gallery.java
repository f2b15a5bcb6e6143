/*
 * Image entry with url, name, credits, poster, date and the type and id of what it refers to. It
 * is usable as Serializable and as Parcelable; in a parcel the poster travels as a nested Author
 * parcelable.
 */
package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Gallery implements Serializable, Parcelable {

	public String referenceType;

	public String referenceId;

	public String _id;

	public String url;

	public String credits;

	public Author postedBy;

	public String date;

	public String name;

	public Gallery() {
	}

	/**
	 * Builds an entry from a url alone, leaving every other field null.
	 */
	public Gallery(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order differs from the declaration order. The Parcel constructor mirrors this
	 * write order, not the declarations, and both must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this._id);
		dest.writeString(this.url);
		dest.writeString(this.credits);
		dest.writeString(this.referenceType);
		dest.writeString(this.referenceId);
		// postedBy is an Author and must be Parcelable for this call; the reader rebuilds it with
		// Author's class loader.
		dest.writeParcelable(this.postedBy, flags);
		dest.writeString(this.date);
		dest.writeString(this.name);
	}

	protected Gallery(Parcel in) {
		this._id = in.readString();
		this.url = in.readString();
		this.credits = in.readString();
		this.referenceType = in.readString();
		this.referenceId = in.readString();
		this.postedBy = in.readParcelable(Author.class.getClassLoader());
		this.date = in.readString();
		this.name = in.readString();
	}

	public static final Parcelable.Creator<Gallery> CREATOR = new Parcelable.Creator<Gallery>() {
		@Override
		public Gallery createFromParcel(Parcel source) {
			return new Gallery(source);
		}

		@Override
		public Gallery[] newArray(int size) {
			return new Gallery[size];
		}
	};
}
