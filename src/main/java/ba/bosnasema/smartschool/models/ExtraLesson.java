/*
 * Models an extra lesson with subject, teacher, title, description, place, duration, date, status
 * and attendance. It is persisted through CustomSugarRecord and passed as a Parcelable. Status is
 * stored as its string value, and getStatus converts it back to the nested Status enum on each
 * call. The date is kept in seconds and returned in milliseconds by getDate. period and cycle are
 * not constructor arguments and are filled in later through their setters.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.common.content.CommonContext;

public class ExtraLesson extends CustomSugarRecord implements Parcelable {

	public static Parcelable.Creator<ExtraLesson> CREATOR = new Parcelable.Creator<ExtraLesson>() {

		@Override
		public ExtraLesson createFromParcel(Parcel source) {
			return new ExtraLesson(source);
		}

		@Override
		public ExtraLesson[] newArray(int size) {
			return new ExtraLesson[size];
		}

	};

	private String subject;
	private String teacher;
	private String title;
	private String description;
	private String place;

	private long duration;
	private long date;

	private String status;
	private boolean attended;

	private String period;
	private int cycle;

	public ExtraLesson() {
		super();
	}

	public ExtraLesson(String subject, String teacher, String title, String description, String place, long duration,
	        long date, Status status, boolean attended) {
		this.subject = subject;
		this.teacher = teacher;
		this.title = title;
		this.description = description;
		this.place = place;
		this.duration = duration;
		this.date = date;
		this.status = status.getValue();
		this.attended = attended;
	}

	public String getSubject() {
		return subject;
	}

	public String getTeacher() {
		return teacher;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPlace() {
		return place;
	}

	public long getDuration() {
		return duration;
	}

	public long getDate() {
		return date * 1000;
	}

	public long getDateInSeconds() {
		return date;
	}

	public Status getStatus() {
		// A stored string outside the three known values gives UNKNOWN, and a null stored status
		// makes fromString throw.
		return Status.fromString(status);
	}

	public boolean hasAttended() {
		return attended;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public int getCycle() {
		return cycle;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	/**
	 * Reads the eleven fields in the same order writeToParcel writes them, turning the stored int
	 * back into the attended flag.
	 */
	public ExtraLesson(Parcel source) {
		subject = source.readString();
		teacher = source.readString();
		title = source.readString();
		description = source.readString();
		place = source.readString();
		duration = source.readLong();
		date = source.readLong();
		status = source.readString();
		attended = source.readInt() == 1;
		period = source.readString();
		cycle = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(subject);
		dest.writeString(teacher);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(place);
		dest.writeLong(duration);
		dest.writeLong(date);
		dest.writeString(status);
		// attended is written as 1 for true and 0 for false, matching the == 1 check in the parcel
		// constructor.
		dest.writeInt(attended ? 1 : 0);
		dest.writeString(period);
		dest.writeInt(cycle);
	}

	public static enum Status {

		SCHEDULED("scheduled"),
		COMPLETED("completed"),
		CANCELED("canceled"),
		UNKNOWN("unknown");

		private String value;

		private Status(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Matches exact lowercase strings, so "Completed" or "postponed" both map to UNKNOWN. A
		 * null argument throws, because switching on a null String does.
		 */
		public static Status fromString(String status) {
			Status result;

			switch (status) {
				case "scheduled":
					result = SCHEDULED;
					break;
				case "completed":
					result = COMPLETED;
					break;
				case "canceled":
					result = CANCELED;
					break;
				default:
					result = UNKNOWN;
			}

			return result;
		}

		/**
		 * Each known status is looked up through CommonContext. UNKNOWN gives the literal "?"
		 * without touching CommonContext.
		 */
		public String getLocalizedString() {
			String result;

			switch (this) {
				case SCHEDULED:
					result = CommonContext.get().getString(R.string.extra_lesson_status_scheduled);
					break;
				case COMPLETED:
					result = CommonContext.get().getString(R.string.extra_lesson_status_completed);
					break;
				case CANCELED:
					result = CommonContext.get().getString(R.string.extra_lesson_status_canceled);
					break;
				default:
					result = "?";
			}

			return result;
		}

	}

}
