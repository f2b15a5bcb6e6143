/*
 * Pairs a float sum of ratings with a float count, and can travel both as Serializable and as a
 * Parcelable.
 */
package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UserDorrovelScoreHelper implements Serializable, Parcelable {

    public float sumOfRating;
    public float count;



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both floats are written sum first, then count; the Parcel constructor must read them in this
     * same order or the two values swap.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.sumOfRating);
        dest.writeFloat(this.count);
    }

    public UserDorrovelScoreHelper() {
    }

    protected UserDorrovelScoreHelper(Parcel in) {
        this.sumOfRating = in.readFloat();
        this.count = in.readFloat();
    }

    public static final Parcelable.Creator<UserDorrovelScoreHelper> CREATOR = new Parcelable.Creator<UserDorrovelScoreHelper>() {
        @Override
        public UserDorrovelScoreHelper createFromParcel(Parcel source) {
            return new UserDorrovelScoreHelper(source);
        }

        @Override
        public UserDorrovelScoreHelper[] newArray(int size) {
            return new UserDorrovelScoreHelper[size];
        }
    };
}
