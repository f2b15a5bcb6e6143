/*
 * Adds no fields of its own and inherits its parcelling from SearchTag. It still needs its own
 * CREATOR so that Filter's tag list is rebuilt as Tag objects rather than SearchTag.
 */
package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A filter tag: the same _id, name and isSelected as SearchTag, which it extends.
 */
public class Tag extends SearchTag
{
	public Tag(String name, String _id) {
		this.name = name;
		this._id = _id;
	}

	public Tag() {
	}

	protected Tag(Parcel in) {
		super(in);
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
