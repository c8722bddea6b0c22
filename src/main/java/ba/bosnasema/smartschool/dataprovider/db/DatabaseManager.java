/*
 * Caches school data for the signed-in user in a local Sugar ORM database and reads it back. Most
 * save methods delete the rows matching the current user code, plus period, cycle, subject or type
 * where given, then write the new rows tagged with those keys, and the matching getter queries by
 * the same keys. Subjects cascade to their marks or criteria, and dashboard absences to their
 * lessons, linked by subject id or by date rather than by row id. Many getters turn an empty
 * result into null, so callers must check for null. doInBackground lets callers move these
 * blocking calls off the calling thread.
 */
package ba.bosnasema.smartschool.dataprovider.db;

import android.os.AsyncTask;

import ba.bosnasema.smartschool.dataprovider.CredentialsProvider;
import ba.bosnasema.smartschool.models.Absence;
import ba.bosnasema.smartschool.models.Announcement;
import ba.bosnasema.smartschool.models.Charge;
import ba.bosnasema.smartschool.models.Criterion;
import ba.bosnasema.smartschool.models.CustomSugarRecord;
import ba.bosnasema.smartschool.models.Dashboard;
import ba.bosnasema.smartschool.models.DashboardAbsence;
import ba.bosnasema.smartschool.models.DashboardExam;
import ba.bosnasema.smartschool.models.DashboardHomework;
import ba.bosnasema.smartschool.models.DashboardMark;
import ba.bosnasema.smartschool.models.Discount;
import ba.bosnasema.smartschool.models.Exam;
import ba.bosnasema.smartschool.models.ExtraLesson;
import ba.bosnasema.smartschool.models.Finances;
import ba.bosnasema.smartschool.models.Homework;
import ba.bosnasema.smartschool.models.Installment;
import ba.bosnasema.smartschool.models.Lesson;
import ba.bosnasema.smartschool.models.Mark;
import ba.bosnasema.smartschool.models.Message;
import ba.bosnasema.smartschool.models.Messages;
import ba.bosnasema.smartschool.models.Notification;
import ba.bosnasema.smartschool.models.Period;
import ba.bosnasema.smartschool.models.Recipient;
import ba.bosnasema.smartschool.models.Sibling;
import ba.bosnasema.smartschool.models.Subject;
import ba.bosnasema.smartschool.models.UserInfo;
import ba.bosnasema.smartschool.models.UserType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DatabaseManager {

    /**
     * Values written to the Subject TYPE column so that the marks view and the criterion view of
     * the same period and cycle sit side by side and are deleted separately.
     */
    public static final String TYPE_CRITERION = "criterion";
    public static final String TYPE_MARKS = "marks";

    /**
     * Column name used by the per-user queries and deletes, compared with
     * CustomSugarRecord.getCurrentUserCode(). It is spliced into the SQL text, while the code
     * itself is passed as a bound argument.
     */
    private static final String CURRENT_USER_FIELD = "M_CODE";

    /**
     * Runs the runnable once on an AsyncTask worker thread and returns at once. There is no
     * callback or result, so a caller that needs to know when the work ends must arrange its own
     * signal, and exceptions from the runnable are not caught here.
     */
    public static void doInBackground(final Runnable runnable) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                runnable.run();
                return null;
            }
        }.execute();
    }

    /**
     * Replaces the current user's absences for this period and cycle. Each row is tagged before
     * saving so the getter can find it.
     */
    public static void saveAbsences(List<Absence> absences, String period, int cycle) {
        // Deleting first makes a repeated save replace the rows for this period and cycle instead
        // of duplicating them. An empty list therefore just clears them.
        deleteAllMatchingAbsences(period, cycle);
        for (Absence absence : absences) {
            absence.setPeriod(period);
            absence.setCycle(cycle);
            absence.save();
        }
    }

    /**
     * Cycle is passed as text because Sugar query arguments are strings. When nothing matches, the
     * result is null rather than an empty list, so null means no cached rows.
     */
    public static List<Absence> getAbsences(String period, int cycle) {
        List<Absence> absences = Absence.find(Absence.class, "PERIOD = ? AND CYCLE = ? AND " + CURRENT_USER_FIELD + " = ?", period, String.valueOf(cycle), CustomSugarRecord.getCurrentUserCode());
        if (absences.size() == 0) {
            absences = null;
        }
        return absences;
    }

    public static void deleteAllMatchingAbsences(String period, int cycle) {
        // Only rows of the current user with exactly this period and cycle are removed; other
        // users' rows for the same period stay.
        Absence.deleteAll(Absence.class, "PERIOD = ? AND CYCLE = ? AND " + CURRENT_USER_FIELD + " = ?", period, String.valueOf(cycle), CustomSugarRecord.getCurrentUserCode());
    }

    /**
     * Same delete-then-tag pattern as saveAbsences, applied to extra lessons.
     */
    public static void saveExtraLessons(List<ExtraLesson> extraLessons, String period, int cycle) {
        deleteAllMatchingExtraLessons(period, cycle);
        for (ExtraLesson extraLesson : extraLessons) {
            extraLesson.setPeriod(period);
            extraLesson.setCycle(cycle);
            extraLesson.save();
        }
    }

    /**
     * Like getAbsences, returns null when the current user has nothing cached for this period and
     * cycle.
     */
    public static List<ExtraLesson> getExtraLessons(String period, int cycle) {
        List<ExtraLesson> extraLessons = ExtraLesson.find(ExtraLesson.class, "PERIOD = ? AND CYCLE = ? AND " + CURRENT_USER_FIELD + " = ?", period, String.valueOf(cycle), CustomSugarRecord.getCurrentUserCode());
        if (extraLessons.size() == 0) {
            extraLessons = null;
        }
        return extraLessons;
    }

    public static void deleteAllMatchingExtraLessons(String period, int cycle) {
        ExtraLesson.deleteAll(ExtraLesson.class, "PERIOD = ? AND CYCLE = ? AND " + CURRENT_USER_FIELD + " = ?", period, String.valueOf(cycle), CustomSugarRecord.getCurrentUserCode());
    }

    /**
     * Replaces every dashboard section of the current user. Most sections are cleared with
     * deleteAll and refilled with saveInTx, which writes the whole list inside one transaction.
     */
    public static void saveDashboard(Dashboard dashboard) {
        // User info is keyed by its own CODE column, not by the current-user column; see
        // saveUserInfo.
        saveUserInfo(dashboard.getUserInfo());

        Announcement.deleteAll(Announcement.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());
        Announcement.saveInTx(dashboard.getAnnouncements());

        DashboardMark.deleteAll(DashboardMark.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());
        DashboardMark.saveInTx(dashboard.getMarks());

        DashboardAbsence.deleteAll(DashboardAbsence.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());
        // Each absence is saved on its own because its lessons must be written next to it into the
        // separate AbsenceLesson table.
        for (DashboardAbsence dashboardAbsence : dashboard.getAbsences()) {
            dashboardAbsence.save();
            // Old lessons of the current user are removed by DATE. The date is turned into text the
            // same way String.valueOf does in getDashboard, so the save and the lookup produce
            // matching keys.
            DashboardAbsence.AbsenceLesson.deleteAll(DashboardAbsence.AbsenceLesson.class, "DATE = ? AND " + CURRENT_USER_FIELD + " = ?", dashboardAbsence.getDateInSeconds() + "", CustomSugarRecord.getCurrentUserCode());
            for (DashboardAbsence.AbsenceLesson absenceLesson : dashboardAbsence.getLessons()) {
                // A lesson has no link to its absence until the absence's date in seconds is
                // copied in, and getDashboard regroups lessons by that value. When two absences
                // share a date, the second delete removes the first one's lessons, and on reading
                // both absences get the second one's lessons.
                absenceLesson.setDate(dashboardAbsence.getDateInSeconds());
                absenceLesson.save();
            }
        }

        // Homework and exams follow the same clear-and-refill pattern as announcements and marks.
        DashboardHomework.deleteAll(DashboardHomework.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());
        DashboardHomework.saveInTx(dashboard.getHomework());
        DashboardExam.deleteAll(DashboardExam.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());
        DashboardExam.saveInTx(dashboard.getExams());
    }

    /**
     * Rebuilds the dashboard from the current user's cached tables. Unlike the section getters
     * below, empty sections come back as empty lists, and a missing user info is replaced by a
     * blank UserInfo, so the result itself is never null.
     */
    public static Dashboard getDashboard() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }

        List<Announcement> announcements = Announcement.find(Announcement.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());

        List<DashboardMark> marks = DashboardMark.find(DashboardMark.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());

        List<DashboardAbsence> absences = DashboardAbsence.find(DashboardAbsence.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());
        // Each absence looks up its lessons by matching DATE with its date in seconds. For
        // example, an absence at 86400 seconds picks up the lessons whose DATE is "86400".
        for (DashboardAbsence absence : absences) {
            absence.setLessons(DashboardAbsence.AbsenceLesson.find(DashboardAbsence.AbsenceLesson.class, "DATE = ? AND " + CURRENT_USER_FIELD + " = ?", String.valueOf(absence.getDateInSeconds()), CustomSugarRecord.getCurrentUserCode()));
        }

        List<DashboardHomework> homework = DashboardHomework.find(DashboardHomework.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());

        List<DashboardExam> exams = DashboardExam.find(DashboardExam.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());

        return new Dashboard(userInfo, announcements, marks, absences, homework, exams);
    }

    /**
     * Replaces the timetable for the whole user: every lesson of the current user is dropped
     * before the new list is written.
     */
    public static void saveTimetable(List<Lesson> timetable) {
        Lesson.deleteAll(Lesson.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());
        Lesson.saveInTx(timetable);
    }

    /**
     * Unlike getExams and getHomework, an empty timetable comes back as an empty list, not null.
     */
    public static List<Lesson> getTimetable() {
        return Lesson.find(Lesson.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());
    }

    public static void saveExams(List<Exam> exams) {
        Exam.deleteAll(Exam.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());
        Exam.saveInTx(exams);
    }

    /**
     * Returns null when the current user has no cached exams.
     */
    public static List<Exam> getExams() {
        List<Exam> exams = Exam.find(Exam.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());
        if (exams.size() == 0) {
            exams = null;
        }
        return exams;
    }

    public static void saveHomework(List<Homework> homework) {
        Homework.deleteAll(Homework.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());
        Homework.saveInTx(homework);
    }

    /**
     * Returns null when the current user has no cached homework.
     */
    public static List<Homework> getHomework() {
        List<Homework> homework = Homework.find(Homework.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());
        if (homework.size() == 0) {
            homework = null;
        }
        return homework;
    }

    /**
     * Stores the marks of one subject. The subject id, period and cycle are written into every
     * mark so that getMarks(int, String, int) can find them again.
     */
    public static void saveMarks(List<Mark> marks, int subjectId, String period, int cycle) {
        deleteAllMatchingMarks(subjectId, period, cycle);
        for (Mark mark : marks) {
            mark.setSubjectId(subjectId);
            mark.setPeriod(period);
            mark.setCycle(cycle);
            mark.save();
        }
    }

    public static List<Mark> getMarks (int subjectId, String period, int cycle) {
        // The numbers become text for the query arguments. For subject 7, period "I" and cycle 2,
        // the arguments are "7", "I", "2" and the current user code.
        List<Mark> marks = Mark.find(Mark.class, "SUBJECT_ID = ? AND PERIOD = ? AND CYCLE = ? AND " + CURRENT_USER_FIELD + " = ?", String.valueOf(subjectId), period, String.valueOf(cycle), CustomSugarRecord.getCurrentUserCode());
        if (marks.size() == 0) {
            marks = null;
        }
        return marks;
    }

    public static void deleteAllMatchingMarks(int subjectId, String period, int cycle) {
        Mark.deleteAll(Mark.class, "SUBJECT_ID = ? AND PERIOD = ? AND CYCLE = ? AND " + CURRENT_USER_FIELD + " = ?", String.valueOf(subjectId), period, String.valueOf(cycle), CustomSugarRecord.getCurrentUserCode());
    }

    /**
     * Overload that stores whole subjects in the marks view; saveSubjects then cascades each
     * subject's marks.
     */
    public static void saveMarks(List<Subject> marks, String period, int cycle) {
        saveSubjects(marks, period, cycle, TYPE_MARKS);
    }

    public static List<Subject> getMarks(String period, int cycle) {
        return getSubjects(period, cycle, TYPE_MARKS);
    }

    /**
     * Removes only the subject rows, not their marks or criteria. saveSubjects clears those per
     * subject, and only for subjects that appear in the new list.
     */
    public static void deleteAllMatchingSubjects(String period, int cycle, String type) {
        Subject.deleteAll(Subject.class, "PERIOD = ? AND CYCLE = ? AND TYPE = ? AND " + CURRENT_USER_FIELD + " = ?", period, String.valueOf(cycle), type, CustomSugarRecord.getCurrentUserCode());
    }

    /**
     * Criterion counterpart of the single-subject saveMarks: clears the matching rows, then tags
     * every criterion with subject id, period and cycle.
     */
    public static void saveCriterion(List<Criterion> criterion, int subjectId, String period, int cycle) {
        deleteAllMatchingCriterion(subjectId, period, cycle);
        for (Criterion crit : criterion) {
            crit.setSubjectId(subjectId);
            crit.setPeriod(period);
            crit.setCycle(cycle);
            crit.save();
        }
    }

    /**
     * Returns null when no criterion matches this subject, period and cycle.
     */
    public static List<Criterion> getCriterion (int subjectId, String period, int cycle) {
        List<Criterion> criterion = Criterion.find(Criterion.class, "SUBJECT_ID = ? AND PERIOD = ? AND CYCLE = ? AND " + CURRENT_USER_FIELD + " = ?", String.valueOf(subjectId), period, String.valueOf(cycle), CustomSugarRecord.getCurrentUserCode());
        if (criterion.size() == 0) {
            criterion = null;
        }
        return criterion;
    }

    public static void deleteAllMatchingCriterion(int subjectId, String period, int cycle) {
        Criterion.deleteAll(Criterion.class, "SUBJECT_ID = ? AND PERIOD = ? AND CYCLE = ? AND " + CURRENT_USER_FIELD + " = ?", String.valueOf(subjectId), period, String.valueOf(cycle), CustomSugarRecord.getCurrentUserCode());
    }

    /**
     * Overload that stores subjects in the criterion view.
     */
    public static void saveCriterion(List<Subject> criterion, String period, int cycle) {
        saveSubjects(criterion, period, cycle, TYPE_CRITERION);
    }

    public static List<Subject> getCriterion(String period, int cycle) {
        return getSubjects(period, cycle, TYPE_CRITERION);
    }

    /**
     * Writes each subject with its view type, then cascades to its children: marks for TYPE_MARKS
     * and criteria for TYPE_CRITERION. Any other type saves only the subject rows. Children are
     * linked by the subject's getSubjectId(), so each subject runs its own child delete-and-save.
     */
    private static void saveSubjects(List<Subject> subjects, String period, int cycle, String type) {
        deleteAllMatchingSubjects(period, cycle, type);
        for (Subject subject : subjects) {
            subject.setPeriod(period);
            subject.setCycle(cycle);
            subject.setType(type);
            subject.save();
            if (type.equals(TYPE_MARKS)) {
                saveMarks(subject.getMarks(), subject.getSubjectId(), period, cycle);
            } else if (type.equals(TYPE_CRITERION)) {
                saveCriterion(subject.getCriterion(), subject.getSubjectId(), period, cycle);
            }
        }
    }

    /**
     * Loads the subjects of one view and attaches children to each one. A subject with no stored
     * children gets null, since the child getters turn empty results into null. The null-on-empty
     * check comes after the loop, which does nothing over an empty list.
     */
    private static List<Subject> getSubjects(String period, int cycle, String type) {
        List<Subject> subjects = Subject.find(Subject.class, "PERIOD = ? AND CYCLE = ? AND TYPE = ? AND " + CURRENT_USER_FIELD + " = ?", period, String.valueOf(cycle), type, CustomSugarRecord.getCurrentUserCode());
        for (Subject subject : subjects) {
            if (type.equals(TYPE_MARKS)) {
                subject.setMarks(getMarks(subject.getSubjectId(), period, cycle));
            } else if (type.equals(TYPE_CRITERION)) {
                subject.setCriterion(getCriterion(subject.getSubjectId(), period, cycle));
            }
        }
        if (subjects.size() == 0) {
            subjects = null;
        }
        return subjects;
    }

    /**
     * Replaces any stored UserInfo with the same CODE. Rows with other codes stay, so info for
     * several users can be stored side by side.
     */
    public static void saveUserInfo(UserInfo userInfo) {
        UserInfo.deleteAll(UserInfo.class, "CODE = ?", userInfo.getCode());
        userInfo.save();
    }

    public static UserInfo getUserInfo() {
        return getUserInfo(CustomSugarRecord.getCurrentUserCode());
    }

    /**
     * A null code returns null without querying. When several rows share a code, the first one
     * found is returned.
     */
    public static UserInfo getUserInfo(String code) {
        UserInfo userInfo = null;
        if (code != null) {
            List<UserInfo> userInfos = UserInfo.find(UserInfo.class, "CODE = ?", code);
            if (userInfos.size() != 0) {
                userInfo = userInfos.get(0);
            }
        }
        return userInfo;
    }

    /**
     * Received and sent messages share one table and are cleared together before both lists are
     * written.
     */
    public static void saveMessages(Messages messages) {
        Message.deleteAll(Message.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());
        Message.saveInTx(messages.getReceived());
        Message.saveInTx(messages.getSent());
    }

    public static Messages getMessages() {
        // The two lists are told apart by which column holds a value: received messages by SENDER,
        // sent ones by RECIPIENT. The filter compares against the text "null". In SQL, a NULL
        // column makes != unknown, so those rows are left out as well.
        List<Message> received = Message.find(Message.class, "SENDER != ? AND " + CURRENT_USER_FIELD + " = ?", "null", CustomSugarRecord.getCurrentUserCode());
        List<Message> sent = Message.find(Message.class, "RECIPIENT != ? AND " + CURRENT_USER_FIELD + " = ?", "null", CustomSugarRecord.getCurrentUserCode());
        return new Messages(received, sent);
    }

    /**
     * Finances are cached per period. The current user's charges, discounts and installments for
     * that period are cleared, then each new row is tagged with the period.
     */
    public static void saveFinances(Finances finances, String period) {
        Charge.deleteAll(Charge.class, CURRENT_USER_FIELD + " = ? AND PERIOD = ?", CustomSugarRecord.getCurrentUserCode(), period);
        Discount.deleteAll(Discount.class, CURRENT_USER_FIELD + " = ? AND PERIOD = ?", CustomSugarRecord.getCurrentUserCode(), period);
        Installment.deleteAll(Installment.class, CURRENT_USER_FIELD + " = ? AND PERIOD = ?", CustomSugarRecord.getCurrentUserCode(), period);
        for (Charge charge : finances.getCharges()) {
            charge.setPeriod(period);
            charge.save();
        }
        for (Discount discount : finances.getDiscounts()) {
            discount.setPeriod(period);
            discount.save();
        }
        for (Installment installment : finances.getInstallments()) {
            installment.setPeriod(period);
            installment.save();
        }
    }

    /**
     * All three lists come back as they are found, so an empty section is an empty list, not null.
     */
    public static Finances getFinances(String period) {
        return new Finances(Charge.find(Charge.class, CURRENT_USER_FIELD + " = ? AND PERIOD = ?", CustomSugarRecord.getCurrentUserCode(), period),
                Discount.find(Discount.class, CURRENT_USER_FIELD + " = ? AND PERIOD = ?", CustomSugarRecord.getCurrentUserCode(), period),
                Installment.find(Installment.class, CURRENT_USER_FIELD + " = ? AND PERIOD = ?", CustomSugarRecord.getCurrentUserCode(), period));
    }

    public static void saveRecipients(List<Recipient> recipients) {
        Recipient.deleteAll(Recipient.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());
        Recipient.saveInTx(recipients);
    }

    public static List<Recipient> getRecipients() {
        List<Recipient> recipients = Recipient.find(Recipient.class, CURRENT_USER_FIELD + " = ?", CustomSugarRecord.getCurrentUserCode());
        if (recipients.size() == 0) {
            recipients = null;
        }
        return recipients;
    }

    /**
     * Periods are not scoped to a user: every stored period is deleted, whoever saved it, and each
     * string is wrapped in its own Period row.
     */
    public static void savePeriods(List<String> periods) {
        Period.deleteAll(Period.class);
        for (String period : periods) {
            new Period(period).save();
        }
    }

    /**
     * Unwraps each stored row into its string. Returns an empty list when nothing is stored.
     */
    public static List<String> getPeriods() {
        List<String> periods = new ArrayList<>();
        for (Period period : Period.listAll(Period.class)) {
            periods.add(period.get());
        }
        return periods;
    }

    /**
     * Same global replace as savePeriods, using the fully qualified Module model name throughout.
     */
    public static void saveModules(List<String> modules) {
        ba.bosnasema.smartschool.models.Module.deleteAll(ba.bosnasema.smartschool.models.Module.class);
        for (String module : modules) {
            new ba.bosnasema.smartschool.models.Module(module).save();
        }
    }

    /**
     * Unwraps each stored module row into its string. Returns an empty list when nothing is
     * stored.
     */
    public static List<String> getModules() {
        List<String> modules = new ArrayList<>();
        for (ba.bosnasema.smartschool.models.Module module : ba.bosnasema.smartschool.models.Module.listAll(ba.bosnasema.smartschool.models.Module.class)) {
            modules.add(module.get());
        }
        return modules;
    }

    /**
     * Siblings are also stored globally and replaced as a whole, with the new list written in one
     * transaction.
     */
    public static void saveSiblings(List<Sibling> siblings) {
        Sibling.deleteAll(Sibling.class);
        Sibling.saveInTx(siblings);
    }

    public static List<Sibling> getSiblings() {
        return Sibling.listAll(Sibling.class);
    }

    /**
     * Fills in owner details the caller left empty from CredentialsProvider, so the notification
     * matches the username and user-type filters of the getters below. An existing username or a
     * known user type is kept.
     */
    public static void saveNotification(Notification notification) {
        if (notification.getUsername() == null) {
            notification.setUsername(CredentialsProvider.getUsername());
        }
        if (notification.getUserType() == UserType.UNKNOWN) {
            notification.setUserType(CredentialsProvider.getUserType());
        }
        notification.save();
    }

    public static List<Notification> getNotifications() {
        // The user type is compared through getValue(), rendered as text.
        return Notification.find(Notification.class, "USERNAME = ? AND USER_TYPE = ?", CredentialsProvider.getUsername(), String.valueOf(CredentialsProvider.getUserType().getValue()));
    }

    public static List<Notification> getNotificationsBySeen(boolean seen) {
        // SEEN is compared with "1" or "0", the integer form a boolean takes in a SQLite column.
        return Notification.find(Notification.class, "SEEN = ? AND USERNAME = ? AND USER_TYPE = ?", (seen ? "1" : "0"), CredentialsProvider.getUsername(), String.valueOf(CredentialsProvider.getUserType().getValue()));
    }

    public static List<Notification> getNotificationsBySeenDesc(boolean seen) {
        return sortNotificationsDesc(getNotificationsBySeen(seen));
    }

    public static List<Notification> getNotificationsByTypeAndSeen(Notification.Type type, boolean seen) {
        return Notification.find(Notification.class, "TYPE = ? AND SEEN = ? AND USERNAME = ? AND USER_TYPE = ?", type.toString(), (seen ? "1" : "0"), CredentialsProvider.getUsername(), String.valueOf(CredentialsProvider.getUserType().getValue()));
    }

    public static List<Notification> getNotificationsByTypeAndSeenDesc(Notification.Type type, boolean seen) {
        return sortNotificationsDesc(getNotificationsByTypeAndSeen(type, seen));
    }

    /**
     * Sorts the given list in place and returns that same list, newest timestamp first: comparing
     * item2 to item1 reverses the natural order. Every timestamp must be non-null for the
     * comparison to work.
     */
    private static List<Notification> sortNotificationsDesc(List<Notification> notifications) {
        Collections.sort(notifications, new Comparator<Notification>() {
            @Override
            public int compare(Notification item1, Notification item2) {
                return item2.getTimestamp().compareTo(item1.getTimestamp());
            }
        });
        return notifications;
    }

    /**
     * Empties the listed tables for all users at once. Announcements, lessons, extra lessons,
     * absence lessons, criteria, finances, notifications, periods, modules and siblings are not
     * touched.
     */
    public static void clearDatabase() {
        Absence.deleteAll(Absence.class);
        DashboardAbsence.deleteAll(DashboardAbsence.class);
        DashboardExam.deleteAll(DashboardExam.class);
        DashboardHomework.deleteAll(DashboardHomework.class);
        DashboardMark.deleteAll(DashboardMark.class);
        Exam.deleteAll(Exam.class);
        Homework.deleteAll(Homework.class);
        Mark.deleteAll(Mark.class);
        Message.deleteAll(Message.class);
        Recipient.deleteAll(Recipient.class);
        Subject.deleteAll(Subject.class);
        UserInfo.deleteAll(UserInfo.class);
    }
}
