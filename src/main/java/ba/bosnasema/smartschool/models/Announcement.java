/*
 * The model is stored through CustomSugarRecord and passed between screens as a Parcelable. The
 * parcel carries hash, title and body in that order.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A dashboard announcement. The body is HTML, and the hash identifies it when it is dismissed.
 */
public class Announcement extends CustomSugarRecord implements Parcelable {

    private String hash;
    private String title;
    private String body;

    public Announcement() {
        super();
    }

    /**
     * Reads in the exact order writeToParcel writes. A new field must be added at the same place
     * in both methods, or the values shift.
     */
    public Announcement(Parcel in) {
        hash = in.readString();
        title = in.readString();
        body = in.readString();
    }

    public String getHash() {
        return hash;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeString(title);
        dest.writeString(body);
    }

    /**
     * Rebuilds announcements from a parcel through the reading constructor; newArray only sizes
     * the array.
     */
    public static final Parcelable.Creator<Announcement> CREATOR = new Parcelable.Creator<Announcement>() {
        public Announcement createFromParcel(Parcel in) {
            return new Announcement(in);
        }

        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };
}
