package ba.bosnasema.smartschool.models;

/**
 * One row of the timetable. JSON keys: day (int, 1 = Monday), lesson (int, 1-based number of the
 * lesson in the day), subject, teacher, classroom (strings), start_time and end_time (strings such
 * as "08:00").
 */
public class Lesson extends CustomSugarRecord {

    private int day;
    private int lesson;
    private String subject;
    private String teacher;
    private String classroom;
    private String start_time;
    private String end_time;

    public Lesson() {
        super();
    }

    /**
     * 1 is Monday and 7 is Sunday.
     */
    public int getDay() {
        return day;
    }

    public int getLesson() {
        return lesson;
    }

    public String getSubject() {
        return subject;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getClassroom() {
        return classroom;
    }

    public String getStartTime() {
        return start_time;
    }

    public String getEndTime() {
        return end_time;
    }

}
