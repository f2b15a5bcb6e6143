package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Tag implements Parcelable
{
	public String _id;

	public String name;

	public boolean isSelected = false;

	public Tag(String name, String _id) {
		this.name = name;
		this._id = _id;
	}

	/**
	 * Tags are equal by _id alone, so a tag read back from a parcel matches the one kept in the
	 * selected lists.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass())
			return false;
		return this._id.equals(((Tag) obj)._id);
	}

	@Override
	public int hashCode() {
		return _id.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this._id);
		dest.writeString(this.name);
		dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
	}

	public Tag() {
	}

	protected Tag(Parcel in) {
		this._id = in.readString();
		this.name = in.readString();
		this.isSelected = in.readByte() != 0;
	}

	public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
		@Override
		public Tag createFromParcel(Parcel source) {
			return new Tag(source);
		}

		@Override
		public Tag[] newArray(int size) {
			return new Tag[size];
		}
	};
}
