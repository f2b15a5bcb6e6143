/*
 * Carries a score as a float, with who posted it and when. It moves through a Parcel by writing
 * and reading those three values in a fixed order.
 */
package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DorrovelScore implements Parcelable {
	public float dorrovelScore;

	public String postedBy;

	public String postedOn;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fields are written as dorrovelScore, postedBy, postedOn, and DorrovelScore(Parcel) must
		// read them in that same order.
		dest.writeFloat(this.dorrovelScore);
		dest.writeString(this.postedBy);
		dest.writeString(this.postedOn);
	}

	public DorrovelScore() {
	}

	/**
	 * Rebuilds an instance from a parcel. The float is read first, so the two strings after it
	 * only line up with a parcel written by writeToParcel above.
	 */
	protected DorrovelScore(Parcel in) {
		this.dorrovelScore = in.readFloat();
		this.postedBy = in.readString();
		this.postedOn = in.readString();
	}

	/**
	 * Parcelable code looks up this public static CREATOR to rebuild single instances and to size
	 * typed arrays.
	 */
	public static final Parcelable.Creator<DorrovelScore> CREATOR = new Parcelable.Creator<DorrovelScore>() {
		@Override
		public DorrovelScore createFromParcel(Parcel source) {
			return new DorrovelScore(source);
		}

		@Override
		public DorrovelScore[] newArray(int size) {
			return new DorrovelScore[size];
		}
	};
}
