/*
 * Bundles what the dashboard shows: user info plus lists of announcements, marks, absences,
 * homework, exams and news. Apart from Parcelable support it has no logic. writeToParcel writes
 * info first and then each list in a fixed order, and the parcel constructor reads them back in
 * that order. Getters return the stored lists themselves, so a caller's changes to a list show up
 * in this object.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Dashboard implements Parcelable {

	public static final Parcelable.Creator<Dashboard> CREATOR = new Parcelable.Creator<Dashboard>() {

		@Override
		public Dashboard createFromParcel(Parcel source) {
			return new Dashboard(source);
		}

		@Override
		public Dashboard[] newArray(int size) {
			return new Dashboard[size];
		}

	};

	private UserInfo info;

	/**
	 * The lists start empty, so a Dashboard built with no arguments returns empty lists rather
	 * than null. Only info starts null.
	 */
	private List<Announcement> announcements = new ArrayList<Announcement>();
	private List<DashboardMark> marks = new ArrayList<DashboardMark>();
	private List<DashboardAbsence> absences = new ArrayList<DashboardAbsence>();
	private List<DashboardHomework> homework = new ArrayList<DashboardHomework>();
	private List<DashboardExam> exams = new ArrayList<DashboardExam>();
	private List<NewsArticle> news = new ArrayList<NewsArticle>();

	public Dashboard() {
		super();
	}

	/**
	 * Reads in exactly the order writeToParcel writes: info, then announcements, marks, absences,
	 * homework, exams and news.
	 */
	public Dashboard(Parcel source) {
		info = source.readParcelable(UserInfo.class.getClassLoader());
		announcements = source.readArrayList(Announcement.class.getClassLoader());
		marks = source.readArrayList(DashboardMark.class.getClassLoader());
		absences = source.readArrayList(DashboardAbsence.class.getClassLoader());
		homework = source.readArrayList(Homework.class.getClassLoader());
		exams = source.readArrayList(Exam.class.getClassLoader());
		news = source.readArrayList(NewsArticle.class.getClassLoader());
	}

	/**
	 * news is not a parameter, so it keeps the empty list from its initializer. The other lists
	 * are stored exactly as passed, including null.
	 */
	public Dashboard(UserInfo info, List<Announcement> announcements, List<DashboardMark> marks,
	        List<DashboardAbsence> absences, List<DashboardHomework> homework, List<DashboardExam> exams) {
		this.info = info;
		this.announcements = announcements;
		this.marks = marks;
		this.absences = absences;
		this.homework = homework;
		this.exams = exams;
	}

	public UserInfo getUserInfo() {
		return info;
	}

	public List<NewsArticle> getNews() {
		return news;
	}

	public List<Announcement> getAnnouncements() {
		return announcements;
	}

	public List<DashboardMark> getMarks() {
		return marks;
	}

	public List<DashboardAbsence> getAbsences() {
		return absences;
	}

	public List<DashboardHomework> getHomework() {
		return homework;
	}

	public List<DashboardExam> getExams() {
		return exams;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null info is written as a null marker and read back as null.
		dest.writeParcelable(info, 0);
		dest.writeList(announcements);
		dest.writeList(marks);
		dest.writeList(absences);
		dest.writeList(homework);
		dest.writeList(exams);
		dest.writeList(news);
	}

}
