/*
 * Parcels three strings in a fixed order: name, handle, profilePic. Any added field must be
 * written in writeToParcel and read in the Parcel constructor at the same position.
 */
package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Serializable for the stories that hold it, Parcelable for Gallery's postedBy.
 */
public class Author implements Serializable, Parcelable
{
	public String name;

	public String handle;

	public String profilePic;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.handle);
		dest.writeString(this.profilePic);
	}

	public Author() {
	}

	protected Author(Parcel in) {
		this.name = in.readString();
		this.handle = in.readString();
		this.profilePic = in.readString();
	}

	/**
	 * Parcel looks up CREATOR by reflection when it reads an Author back, for example as Gallery's
	 * postedBy.
	 */
	public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
		@Override
		public Author createFromParcel(Parcel source) {
			return new Author(source);
		}

		@Override
		public Author[] newArray(int size) {
			return new Author[size];
		}
	};
}
