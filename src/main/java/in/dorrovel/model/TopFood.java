/*
 * Food item record carried between Android components as a Parcelable, with its restaurant, tags,
 * reviews and score fields. writeToParcel flattens the fields in a fixed sequence, and the Parcel
 * constructor reads them back in that same sequence. CREATOR hands that constructor to the
 * platform when an instance is rebuilt. Nested objects go through their own Parcelable code:
 * Restaurant via readParcelable, and tags and reviews via their CREATOR fields.
 */
package in.dorrovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TopFood implements Parcelable {
    public String _id;
    public Restaurant restaurantId;
    public ArrayList<Double> restaurantLocation;
    public String name;
    public String price;
    public String description;
    public boolean isVeg;

    public String __v;
    public boolean isFeatured;
    public boolean state;
    public ArrayList<CustomTag> customTags;
    public ArrayList<EateryTag> eateryTag;
    public ArrayList<String> mealTypeTags;


    public String imageUrl;

    public ArrayList<Review> reviews;

    public String sharedCount;
    public int likesCount;
    public boolean isLikedByMe;
    public boolean isRatedByMe;
    public float myScore;
    public  float dorrovelScore;
    public float rating;


    @Override
    public String toString() {
        return super.toString();
    }


    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor field for field;
     * inserting, removing or reordering one side alone shifts every later read onto the wrong
     * bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeParcelable(this.restaurantId, flags);
        dest.writeList(this.restaurantLocation);
        dest.writeString(this.name);
        dest.writeString(this.price);
        dest.writeString(this.description);
        // Booleans are stored as one byte, 1 for true and 0 for false, and read back as true for
        // any nonzero byte.
        dest.writeByte(this.isVeg ? (byte) 1 : (byte) 0);
        dest.writeString(this.__v);
        dest.writeByte(this.isFeatured ? (byte) 1 : (byte) 0);
        dest.writeByte(this.state ? (byte) 1 : (byte) 0);
        // Typed lists are written element by element through each element's own writeToParcel, so
        // CustomTag, EateryTag and Review must stay Parcelable.
        dest.writeTypedList(this.customTags);
        dest.writeTypedList(this.eateryTag);
        dest.writeStringList(this.mealTypeTags);
        dest.writeString(this.imageUrl);
        dest.writeTypedList(this.reviews);
        dest.writeString(this.sharedCount);
        dest.writeInt(this.likesCount);
        dest.writeByte(this.isLikedByMe ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRatedByMe ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.myScore);
        dest.writeFloat(this.dorrovelScore);
        dest.writeFloat(this.rating);
    }

    public TopFood() {
    }

    protected TopFood(Parcel in) {
        this._id = in.readString();
        this.restaurantId = in.readParcelable(Restaurant.class.getClassLoader());
        // readList fills an existing list, so an empty one is created first; the Double class
        // loader resolves the boxed coordinate values.
        this.restaurantLocation = new ArrayList<Double>();
        in.readList(this.restaurantLocation, Double.class.getClassLoader());
        this.name = in.readString();
        this.price = in.readString();
        this.description = in.readString();
        this.isVeg = in.readByte() != 0;
        this.__v = in.readString();
        this.isFeatured = in.readByte() != 0;
        this.state = in.readByte() != 0;
        this.customTags = in.createTypedArrayList(CustomTag.CREATOR);
        this.eateryTag = in.createTypedArrayList(EateryTag.CREATOR);
        this.mealTypeTags = in.createStringArrayList();
        this.imageUrl = in.readString();
        this.reviews = in.createTypedArrayList(Review.CREATOR);
        this.sharedCount = in.readString();
        this.likesCount = in.readInt();
        this.isLikedByMe = in.readByte() != 0;
        this.isRatedByMe = in.readByte() != 0;
        this.myScore = in.readFloat();
        this.dorrovelScore = in.readFloat();
        this.rating = in.readFloat();
    }

    public static final Creator<TopFood> CREATOR = new Creator<TopFood>() {
        @Override
        public TopFood createFromParcel(Parcel source) {
            return new TopFood(source);
        }

        @Override
        public TopFood[] newArray(int size) {
            return new TopFood[size];
        }
    };
}
