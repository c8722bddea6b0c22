package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An upcoming or past exam. The date is kept in seconds, and getDate() converts it to
 * milliseconds.
 */
public class Exam extends CustomSugarRecord implements Parcelable {

    private String subject;
    private String topic;
    private String type;
    private long date; // In seconds !

    public Exam() {
        super();
    }

    /**
     * Reads the fields in the order writeToParcel writes them, after the type flag.
     */
    private void readFromParcel(Parcel in) {
        subject = in.readString();
        topic = in.readString();
        type = in.readString();
        date = in.readLong();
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
    public long getDate() {
        return date * 1000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 1 first for a DashboardExam, 0 otherwise, so CREATOR rebuilds the same type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this instanceof DashboardExam ? 1 : 0);
        dest.writeString(subject);
        dest.writeString(topic);
        dest.writeString(type);
        dest.writeLong(date);
    }

    /**
     * Also used for DashboardExam, which has no CREATOR of its own.
     */
    public static final Parcelable.Creator<Exam> CREATOR = new Parcelable.Creator<Exam>() {
        public Exam createFromParcel(Parcel in) {
            Exam exam = in.readInt() == 1 ? new DashboardExam() : new Exam();
            exam.readFromParcel(in);
            return exam;
        }

        public Exam[] newArray(int size) {
            return new Exam[size];
        }
    };
}
