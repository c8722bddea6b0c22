package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A homework assignment. The due date is kept in seconds, and getDueDate() converts it to
 * milliseconds.
 */
public class Homework extends CustomSugarRecord implements Parcelable {

    private String subject;
    private String topic;
    private String type;
    private long due_date; // In seconds !

    public Homework() {
        super();
    }

    /**
     * Reads the fields in the order writeToParcel writes them, after the type flag.
     */
    private void readFromParcel(Parcel in) {
        subject = in.readString();
        topic = in.readString();
        type = in.readString();
        due_date = in.readLong();
    }

    public String getSubject() {
        return subject;
    }

    public String getTopic() {
        return topic;
    }

    public String getType() {
        return type;
    }

    /**
     * Converts seconds to milliseconds, e.g. 90 becomes 90000.
     */
    public long getDueDate() {
        return due_date * 1000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 1 first for a DashboardHomework, 0 otherwise, so CREATOR rebuilds the same type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this instanceof DashboardHomework ? 1 : 0);
        dest.writeString(subject);
        dest.writeString(topic);
        dest.writeString(type);
        dest.writeLong(due_date);
    }

    /**
     * Also used for DashboardHomework, which has no CREATOR of its own.
     */
    public static final Parcelable.Creator<Homework> CREATOR = new Parcelable.Creator<Homework>() {
        public Homework createFromParcel(Parcel in) {
            Homework homework = in.readInt() == 1 ? new DashboardHomework() : new Homework();
            homework.readFromParcel(in);
            return homework;
        }

        public Homework[] newArray(int size) {
            return new Homework[size];
        }
    };
}
