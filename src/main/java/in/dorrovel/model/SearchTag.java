/*
 * Search hit for a tag that can be toggled as selected. It is parceled as _id, name and a
 * selection byte, and compared by _id alone, so a tag matches in lists and sets whether it is
 * selected or not.
 */
package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import in.dorrovel.adapter.SearchItem;

public class SearchTag extends SearchItem implements Parcelable
{
	public String _id;

	public String name;

	public boolean isSelected = false;

	/**
	 * Requires an exact class match and then compares only _id; hashCode below uses the same
	 * string, so the two stay consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass())
			return false;
		return this._id.equals(((SearchTag) obj)._id);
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

	public SearchTag() {
	}

	/**
	 * Reads in write order; the final byte restores isSelected as true for any nonzero value.
	 */
	protected SearchTag(Parcel in) {
		this._id = in.readString();
		this.name = in.readString();
		this.isSelected = in.readByte() != 0;
	}

	public static final Parcelable.Creator<SearchTag> CREATOR = new Parcelable.Creator<SearchTag>() {
		@Override
		public SearchTag createFromParcel(Parcel source) {
			return new SearchTag(source);
		}

		@Override
		public SearchTag[] newArray(int size) {
			return new SearchTag[size];
		}
	};
}
