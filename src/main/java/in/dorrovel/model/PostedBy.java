/*
 * Identifies an author by id and provider, plus whichever account details are present. It parcels
 * them as two strings followed by the User, Facebook and Google objects written as serialized
 * values. The constructor reads them back in the same order and casts each one.
 */
package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PostedBy implements Parcelable
{
	public String _id;

	public User local;

	public String provider;

	public Facebook facebook;

	public Google google;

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
		dest.writeString(this.provider);
		// Each account object goes through Java serialization inside the parcel, so User, Facebook
		// and Google must all be Serializable.
		dest.writeSerializable(this.local);
		dest.writeSerializable(this.facebook);
		dest.writeSerializable(this.google);
	}

	public PostedBy() {
	}

	/**
	 * Reads in write order. A null account object written by writeSerializable comes back as null,
	 * and each non-null result is cast to its declared type.
	 */
	protected PostedBy(Parcel in) {
		this._id = in.readString();
		this.provider = in.readString();
		this.local = (User) in.readSerializable();
		this.facebook = (Facebook) in.readSerializable();
		this.google = (Google) in.readSerializable();
	}

	public static final Parcelable.Creator<PostedBy> CREATOR = new Parcelable.Creator<PostedBy>() {
		@Override
		public PostedBy createFromParcel(Parcel source) {
			return new PostedBy(source);
		}

		@Override
		public PostedBy[] newArray(int size) {
			return new PostedBy[size];
		}
	};
}
