/*
 * Tag type with no fields. Its Parcelable methods write and read nothing, so each parcel round
 * trip yields a new, empty instance.
 */
package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EateryTag implements Serializable, Parcelable
{
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public EateryTag() {
	}

	protected EateryTag(Parcel in) {
	}

	/**
	 * CREATOR ignores the parcel's contents and only constructs a blank EateryTag or an array of
	 * the requested size.
	 */
	public static final Parcelable.Creator<EateryTag> CREATOR = new Parcelable.Creator<EateryTag>() {
		@Override
		public EateryTag createFromParcel(Parcel source) {
			return new EateryTag(source);
		}

		@Override
		public EateryTag[] newArray(int size) {
			return new EateryTag[size];
		}
	};
}
