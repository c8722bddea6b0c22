package ba.bosnasema.smartschool.models.utils;

import ba.bosnasema.smartschool.models.ExtraLesson;

import java.util.List;

/**
 * @file ba.bosnasema.smartschool.models.utils.ExtraLessonUtils.java
 *
 * @brief
 *      Utils for ExtraLesson objects.
 */
public class ExtraLessonUtils {

    /**
     * Calculates the count of attended.
     *
     * @param lessons
     *      the extra lessons list.
     * @return the count of attended.
     */
    public static int calculateAttendedCount(List<ExtraLesson> lessons) {
        int cnt = 0;
        for (ExtraLesson lesson : lessons)
            if (lesson.hasAttended()) cnt++;
        return cnt;
    }

    /**
     * Calculates the count of not attended.
     *
     * @param lessons
     *      the extra lessons list.
     * @return the count of not attended.
     */
    public static int calculateNotAttendedCount(List<ExtraLesson> lessons) {
        // The complement of calculateAttendedCount, so for the same list the two counts always add
        // up to its size.
        int cnt = 0;
        for (ExtraLesson lesson : lessons)
            if (!lesson.hasAttended()) cnt++;
        return cnt;
    }
}
