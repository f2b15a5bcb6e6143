/*
 * A named group of tags that can be passed between screens as a Parcelable. The tags are written
 * as a typed list and rebuilt with Tag.CREATOR, so every element comes back as a Tag; a null list
 * comes back as null.
 */
package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Filter implements Parcelable
{
	public String name;

	public ArrayList<Tag> tagList;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeTypedList(this.tagList);
	}

	public Filter() {
	}

	protected Filter(Parcel in) {
		this.name = in.readString();
		this.tagList = in.createTypedArrayList(Tag.CREATOR);
	}

	public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
		@Override
		public Filter createFromParcel(Parcel source) {
			return new Filter(source);
		}

		@Override
		public Filter[] newArray(int size) {
			return new Filter[size];
		}
	};
}
