/*
 * A review parcels its superclass's state first and then its own fields. The Parcel constructor
 * reads in the same order by calling super(in) first, so the two ends must stay matched field by
 * field.
 */
package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An eatery review; it shares the isHeaderView base with the other list items.
 */
public class Review extends CommentsAndSimilarStories implements Parcelable
{
	public String _id;

	public PostedBy postedBy;

	public DorrovelScore dorrovelScore;

	public String commentText;

	public String date;

	public int upvotes;

	public int downvotes;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This must come first to match super(in) in the constructor; moving it on either side
		// shifts every read that follows.
		super.writeToParcel(dest, flags);
		dest.writeString(this._id);
		// Nested parcelables are written with their class name, and the reader passes that class's
		// loader to rebuild them. Null values come back as null.
		dest.writeParcelable(this.postedBy, flags);
		dest.writeParcelable(this.dorrovelScore, flags);
		dest.writeString(this.commentText);
		dest.writeString(this.date);
		dest.writeInt(this.upvotes);
		dest.writeInt(this.downvotes);
	}

	public Review() {
	}

	protected Review(Parcel in) {
		super(in);
		this._id = in.readString();
		this.postedBy = in.readParcelable(PostedBy.class.getClassLoader());
		this.dorrovelScore = in.readParcelable(DorrovelScore.class.getClassLoader());
		this.commentText = in.readString();
		this.date = in.readString();
		this.upvotes = in.readInt();
		this.downvotes = in.readInt();
	}

	public static final Parcelable.Creator<Review> CREATOR = new Parcelable.Creator<Review>() {
		@Override
		public Review createFromParcel(Parcel source) {
			return new Review(source);
		}

		@Override
		public Review[] newArray(int size) {
			return new Review[size];
		}
	};
}
