/*
 * Extends Mark with the subject's full and short names, writing both strings after Mark's own
 * parcel fields.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DashboardMark extends Mark implements Parcelable {

	/**
	 * Having its own CREATOR means unparcelling builds a DashboardMark with both names, not a
	 * plain Mark.
	 */
	public static final Parcelable.Creator<DashboardMark> CREATOR = new Parcelable.Creator<DashboardMark>() {

		@Override
		public DashboardMark createFromParcel(Parcel source) {
			return new DashboardMark(source);
		}

		@Override
		public DashboardMark[] newArray(int size) {
			return new DashboardMark[size];
		}

	};

	private String name;
	private String short_name;

	public DashboardMark() {
		super();
	}

	public DashboardMark(Parcel source) {
		// Mark's fields must be read first, because writeToParcel writes them first through super.
		super(source);
		name = source.readString();
		short_name = source.readString();
	}

	/**
	 * subjectId, period and cycle keep their defaults, because the Mark constructor called here
	 * does not set them.
	 */
	public DashboardMark(int value, String type, String teacher, String description, long date, String name,
	        String short_name) {
		super(value, type, teacher, description, date);
		this.name = name;
		this.short_name = short_name;
	}

	public String getSubjectName() {
		return name;
	}

	public String getSubjectShortName() {
		return short_name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same layout as Mark(Parcel), which the parcel constructor reads first
		super.writeToParcel(dest, flags);
		dest.writeString(name);
		dest.writeString(short_name);
	}

}
