/*
 * Carries one criterion grade, with its subject, period and cycle, between components as a
 * Parcelable. The Parcel constructor reads the seven fields in the same order writeToParcel writes
 * them, so a field added to one must be added to the other at the same place.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One criterion grade of a subject. The value is a code such as "E" or "VG", and the date is kept
 * in seconds. subjectId, period and cycle are set through setters before saving.
 */
public class Criterion extends CustomSugarRecord implements Parcelable {

    private String name;
    private long date; // In seconds !
    private String teacher;
    private String value;

    private int subjectId;
    private String period;
    private int cycle;

    public Criterion() {
        super();
    }

    public Criterion(Parcel in) {
        name = in.readString();
        date = in.readLong();
        teacher = in.readString();
        value = in.readString();
        subjectId = in.readInt();
        period = in.readString();
        cycle = in.readInt();
    }

    public String getName() {
        return name;
    }

    /**
     * Multiplies the stored seconds by 1000 for milliseconds, so 1500 becomes 1500000. The product
     * is computed as a long.
     */
    public long getDate() {
        return date * 1000;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getValue() {
        return value;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // The raw seconds are written, not getDate(), so the Parcel constructor restores the
        // stored value unchanged and getDate() is not scaled twice.
        dest.writeLong(date);
        dest.writeString(teacher);
        dest.writeString(value);
        dest.writeInt(subjectId);
        dest.writeString(period);
        dest.writeInt(cycle);
    }

    public static final Parcelable.Creator<Criterion> CREATOR = new Parcelable.Creator<Criterion>() {
        public Criterion createFromParcel(Parcel in) {
            return new Criterion(in);
        }

        public Criterion[] newArray(int size) {
            return new Criterion[size];
        }
    };
}
