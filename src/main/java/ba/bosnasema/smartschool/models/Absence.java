/*
 * Models one absence as a Sugar ORM record (through CustomSugarRecord) that is also a Parcelable.
 * The date is stored in seconds: getDate scales it to milliseconds, and getDateInSeconds returns
 * it as stored. from builds an Absence out of a DashboardAbsence.AbsenceLesson but fills only
 * date, lesson and type. The parcel constructor and writeToParcel must keep the same six-field
 * order.
 */
package ba.bosnasema.smartschool.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ba.bosnasema.smartschool.R;

public class Absence extends CustomSugarRecord implements Parcelable {

	public static final String TYPE_EXCUSED = "EXCUSED";
	public static final String TYPE_UNEXCUSED = "UNEXCUSED";

	public static Parcelable.Creator<Absence> CREATOR = new Parcelable.Creator<Absence>() {

		@Override
		public Absence createFromParcel(Parcel source) {
			return new Absence(source);
		}

		@Override
		public Absence[] newArray(int size) {
			return new Absence[size];
		}

	};

	private int id_absence;
	private long date; // In seconds !
	private int lesson;
	private String type;
	private int cycle;
	private String period;

	public Absence() {
		super();
	}

	/**
	 * Reads the fields in writeToParcel's order. The implicit super() still sets mCode from the
	 * current static user code, not from anything in the parcel.
	 */
	public Absence(Parcel source) {
		id_absence = source.readInt();
		date = source.readLong();
		lesson = source.readInt();
		type = source.readString();
		cycle = source.readInt();
		period = source.readString();
	}

	public Absence(long date, int lesson, String type) {
		this.date = date;
		this.lesson = lesson;
		this.type = type;
	}

	public Absence(int id_absence, long date, int lesson, String type, int cycle) {
		this.id_absence = id_absence;
		this.date = date;
		this.lesson = lesson;
		this.type = type;
		this.cycle = cycle;
	}

	/**
	 * Copies the lesson's raw date unscaled into the seconds field. id_absence and cycle stay 0,
	 * and period stays null.
	 */
	public static Absence from(DashboardAbsence.AbsenceLesson lesson) {
		return new Absence(lesson.getDate(), lesson.getLesson(), lesson.getType());
	}

	public int getAbsenceId() {
		return id_absence;
	}

	public long getDate() {
		// Converts seconds to milliseconds, e.g. 1700000000 becomes 1700000000000.
		return date * 1000;
	}

	public long getDateInSeconds() {
		return date;
	}

	public int getLesson() {
		return lesson;
	}

	public String getType() {
		return type;
	}

	/**
	 * Any type other than EXCUSED, including unexpected values, gives the unexcused string.
	 */
	public String getTypeString(Context context) {
		return (isExcused() ? context.getString(R.string.absence_type_excused) : context
		        .getString(R.string.absence_type_unexcused));
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	public int getCycle() {
		return cycle;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPeriod() {
		return period;
	}

	/**
	 * Requires a non-null type, because equals is called on the stored value.
	 */
	public boolean isExcused() {
		return getType().equals(TYPE_EXCUSED);
	}

	public boolean isUnexcused() {
		return getType().equals(TYPE_UNEXCUSED);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id_absence);
		dest.writeLong(date);
		dest.writeInt(lesson);
		dest.writeString(type);
		dest.writeInt(cycle);
		dest.writeString(period);
	}

}
