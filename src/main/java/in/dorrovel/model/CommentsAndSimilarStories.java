/*
 * Base type for list rows that carry one header flag. It parcels only that flag, as a single byte.
 */
package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentsAndSimilarStories implements Parcelable
{

	public boolean isHeaderView;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only isHeaderView is written, as 1 or 0; none of the subclasses shown override this
		// method to add their own fields.
		dest.writeByte(this.isHeaderView ? (byte) 1 : (byte) 0);
	}

	public CommentsAndSimilarStories() {
	}

	/**
	 * Reads back the byte that writeToParcel wrote; any nonzero value restores true.
	 */
	protected CommentsAndSimilarStories(Parcel in) {
		this.isHeaderView = in.readByte() != 0;
	}

	public static final Parcelable.Creator<CommentsAndSimilarStories> CREATOR = new Parcelable.Creator<CommentsAndSimilarStories>() {
		@Override
		public CommentsAndSimilarStories createFromParcel(Parcel source) {
			return new CommentsAndSimilarStories(source);
		}

		@Override
		public CommentsAndSimilarStories[] newArray(int size) {
			return new CommentsAndSimilarStories[size];
		}
	};
}
