/*
 * Holds one school subject: id and names, a float final mark, finalized and optional flags, lists
 * of marks and criteria, and period, cycle and type values set after construction. Marks and
 * criteria ride inside the same Parcel as lists, read back with the Mark and Criterion class
 * loaders so the list items can be rebuilt.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Subject extends CustomSugarRecord implements Parcelable {

    private int id_subject;
    private String name;
    private String short_name;
    private float final_mark;
    private boolean finalized;
    private boolean optional;
    private List<Mark> marks;
    /**
     * Exposed as setCriterion and getCriterion; the list passed in is stored as is, not copied.
     */
    private List<Criterion> items;
    private String period;
    private int cycle;
    private String type;

    public Subject() {}

    /**
     * Reads in the order writeToParcel writes: id, name, short_name, final_mark, the two flags as
     * 1/0 ints, marks, then items.
     */
    public Subject(Parcel in) {
        id_subject = in.readInt();
        name = in.readString();
        short_name = in.readString();
        final_mark = in.readFloat();
        finalized = in.readInt() == 1;
        optional = in.readInt() == 1;
        // A null list written by writeList comes back as null here.
        marks = in.readArrayList(Mark.class.getClassLoader());
        items = in.readArrayList(Criterion.class.getClassLoader());
    }

    public int getSubjectId() {
        return id_subject;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return short_name;
    }

    public float getFinalMark() {
        return final_mark;
    }

    public void setFinalMark(float newMark) {
        final_mark = newMark;
    }

    public int getFinalMarkRounded() {
        // Math.round rounds halves up: 4.5 gives 5, 4.49 gives 4, and -2.5 gives -2.
        return Math.round(getFinalMark());
    }

    public boolean isFinalized() {
        return finalized;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setMarks(List<Mark> marks) {
        this.marks = marks;
    }

    public List<Mark> getMarks() {
        return marks;
    }

    public void setCriterion(List<Criterion> criteria) {
        items = criteria;
    }

    public List<Criterion> getCriterion() {
        return items;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPeriod() {
        return this.period;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getCycle() {
        return this.cycle;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id_subject);
        dest.writeString(name);
        dest.writeString(short_name);
        dest.writeFloat(final_mark);
        dest.writeInt(finalized ? 1 : 0);
        dest.writeInt(optional ? 1 : 0);
        dest.writeList(marks);
        dest.writeList(items);
    }

    public static final Parcelable.Creator<Subject> CREATOR = new Parcelable.Creator<Subject>() {
        public Subject createFromParcel(Parcel in) {
            return new Subject(in);
        }

        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };
}
