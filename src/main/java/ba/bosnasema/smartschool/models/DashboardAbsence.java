/*
 * Groups one day's absences: a date in seconds and the list of lessons missed on it. Each lesson
 * is an AbsenceLesson with its own lesson number, type and date. Both classes are Sugar ORM
 * records through CustomSugarRecord and are also Parcelables. The outer class writes its date and
 * then the lesson list, and writeList encodes each element with AbsenceLesson's own parcel layout.
 * Absence.from turns one AbsenceLesson into a standalone Absence.
 */
package ba.bosnasema.smartschool.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import ba.bosnasema.smartschool.R;

public class DashboardAbsence extends CustomSugarRecord implements Parcelable {

	public static final Parcelable.Creator<DashboardAbsence> CREATOR = new Parcelable.Creator<DashboardAbsence>() {

		@Override
		public DashboardAbsence createFromParcel(Parcel source) {
			return new DashboardAbsence(source);
		}

		@Override
		public DashboardAbsence[] newArray(int size) {
			return new DashboardAbsence[size];
		}

	};

	private long date;
	private List<AbsenceLesson> lessons;

	public DashboardAbsence() {
		super();
	}

	public DashboardAbsence(Parcel source) {
		date = source.readLong();
		// A list written as null is read back as null, so lessons can be null after unparcelling.
		lessons = source.readArrayList(AbsenceLesson.class.getClassLoader());
	}

	public DashboardAbsence(long date, List<AbsenceLesson> lessons) {
		this.date = date;
		this.lessons = lessons;
	}

	public long getDate() {
		// Converts seconds to milliseconds, e.g. 1700000000 gives 1700000000000.
		return date * 1000;
	}

	public long getDateInSeconds() {
		return date;
	}

	public void setLessons(List<AbsenceLesson> lessons) {
		this.lessons = lessons;
	}

	public List<AbsenceLesson> getLessons() {
		return lessons;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(date);
		dest.writeList(lessons);
	}

	public static class AbsenceLesson extends CustomSugarRecord implements Parcelable {

		public static final Parcelable.Creator<AbsenceLesson> CREATOR = new Parcelable.Creator<AbsenceLesson>() {

			@Override
			public AbsenceLesson createFromParcel(Parcel source) {
				return new AbsenceLesson(source);
			}

			@Override
			public AbsenceLesson[] newArray(int size) {
				return new AbsenceLesson[size];
			}

		};

		/**
		 * Unlike the outer class's date, this one is returned unscaled by getDate.
		 */
		private long date;
		private int lesson;
		private String type;

		public AbsenceLesson() {
			super();
		}

		/**
		 * Reads lesson, type then date, the same order writeToParcel writes them.
		 */
		public AbsenceLesson(Parcel source) {
			lesson = source.readInt();
			type = source.readString();
			date = source.readLong();
		}

		/**
		 * date stays 0 until setDate is called.
		 */
		public AbsenceLesson(int lesson, String type) {
			this.lesson = lesson;
			this.type = type;
		}

		public int getLesson() {
			return lesson;
		}

		public String getType() {
			return type;
		}

		public String getTypeString(Context context) {
			return (isExcused() ? context.getString(R.string.absence_type_excused) : context
			        .getString(R.string.absence_type_unexcused));
		}

		/**
		 * Requires a non-null type. Anything other than EXCUSED counts as unexcused in
		 * getTypeString.
		 */
		public boolean isExcused() {
			return getType().equals(Absence.TYPE_EXCUSED);
		}

		public boolean isUnexcused() {
			return getType().equals(Absence.TYPE_UNEXCUSED);
		}

		public void setDate(long date) {
			this.date = date;
		}

		public long getDate() {
			return date;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(lesson);
			dest.writeString(type);
			dest.writeLong(date);
		}

	}

}
