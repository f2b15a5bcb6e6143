/*
 * Represents a named tag with an id and a state, usable both as Serializable and as Parcelable. In
 * a parcel the layout is _id, name, __v, then state as one byte.
 */
package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CustomTag implements Serializable, Parcelable
{
	public String _id;

	public String name;

	public boolean state;

	public String __v;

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
		dest.writeString(this.name);
		dest.writeString(this.__v);
		dest.writeByte(this.state ? (byte) 1 : (byte) 0);
	}

	public CustomTag() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them. Reordering either side
	 * shifts every later value, and the boolean would then be read from the wrong byte.
	 */
	protected CustomTag(Parcel in) {
		this._id = in.readString();
		this.name = in.readString();
		this.__v = in.readString();
		this.state = in.readByte() != 0;
	}

	public static final Parcelable.Creator<CustomTag> CREATOR = new Parcelable.Creator<CustomTag>() {
		@Override
		public CustomTag createFromParcel(Parcel source) {
			return new CustomTag(source);
		}

		@Override
		public CustomTag[] newArray(int size) {
			return new CustomTag[size];
		}
	};
}
