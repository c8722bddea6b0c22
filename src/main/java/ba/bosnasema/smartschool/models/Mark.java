/*
 * Models one mark with its value, type, teacher, description, date in seconds, subject id, period
 * and cycle. It is persisted through CustomSugarRecord and sent as a Parcelable. DashboardMark
 * extends it and depends on this class's parcel fields coming first. The fantasizable flag is
 * marked @Ignore, so Sugar ORM does not store it, but it is still parcelled.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.dsl.Ignore;

public class Mark extends CustomSugarRecord implements Parcelable {

	public static final Parcelable.Creator<Mark> CREATOR = new Parcelable.Creator<Mark>() {

		@Override
		public Mark createFromParcel(Parcel source) {
			return new Mark(source);
		}

		@Override
		public Mark[] newArray(int size) {
			return new Mark[size];
		}

	};

	private int value;
	private String type;
	private String teacher;
	private String description;
	private long date;

	private int subjectId;
	private String period;
	private int cycle;

	/**
	 * Exists only in memory and in parcels. A mark loaded back through Sugar ORM keeps the default
	 * false.
	 */
	@Ignore
	private boolean fantasizable;

	public Mark() {
		super();
	}

	/**
	 * Reads the nine fields in writeToParcel's order. A subclass reads its own fields only after
	 * this constructor returns.
	 */
	public Mark(Parcel source) {
		value = source.readInt();
		type = source.readString();
		teacher = source.readString();
		description = source.readString();
		date = source.readLong();
		subjectId = source.readInt();
		period = source.readString();
		cycle = source.readInt();
		fantasizable = source.readInt() == 1;
	}

	/**
	 * subjectId, period and cycle are set later through their setters, and fantasizable starts
	 * false.
	 */
	public Mark(int value, String type, String teacher, String description, long date) {
		this.value = value;
		this.type = type;
		this.teacher = teacher;
		this.description = description;
		this.date = date;
	}

	public int getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	public String getTeacher() {
		return teacher;
	}

	public String getDescription() {
		return description;
	}

	public long getDate() {
		return date * 1000;
	}

	public long getDateInSeconds() {
		return date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPeriod() {
		return period;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	public int getCycle() {
		return cycle;
	}

	public boolean isFantasizable() {
		return fantasizable;
	}

	/**
	 * Returns this so the call can be chained right after construction.
	 */
	public Mark setFantasizable(boolean fantasizable) {
		this.fantasizable = fantasizable;
		return this;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(value);
		dest.writeString(type);
		dest.writeString(teacher);
		dest.writeString(description);
		dest.writeLong(date);
		dest.writeInt(subjectId);
		dest.writeString(period);
		dest.writeInt(cycle);
		dest.writeInt(fantasizable ? 1 : 0);
	}

}
