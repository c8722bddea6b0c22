package ba.bosnasema.smartschool.models.utils;

import ba.bosnasema.smartschool.models.Mark;
import ba.bosnasema.smartschool.models.Subject;

import java.util.List;

/**
 * @file ba.bosnasema.smartschool.models.utils.MarkUtils.java
 *
 * @brief
 *      Utils for Mark objects.
 */
public class MarkUtils {

    /**
     * Calculates the marks average.
     *
     * @param marks
     *      the marks list.
     * @return the marks average.
     */
    public static double calculateMarksAverage(List<Mark> marks) {
        double sum = 0;
        int count = marks.size();

        // Only values strictly between 0 and 6 count; others leave both the sum and the divisor.
        // Example: 5, 4, 0 gives 9 / 2 = 4.5. If none qualify the result is 0.0 / 0, which is NaN.
        for (Mark mark : marks) {
            if (mark.getValue() <= 0 || mark.getValue() >= 6)
                count--;
            else
                sum += mark.getValue();
        }

        return sum / count;
    }

    /**
     * Calculates the rounded marks average.
     *
     * @param marks
     *      the marks list.
     * @return the rounded marks average.
     */
    public static int calculateMarksAverageRound(List<Mark> marks) {
        // Math.round of NaN is 0, so a list with no valid marks rounds to 0.
        return (int) Math.round(calculateMarksAverage(marks));
    }

    /**
     * Calculates the subjects average.
     *
     * @param subjects
     *      the subjects list.
     * @return the subjects average.
     */
    public static double calculateSubjectsAverage(List<Subject> subjects) {
        double sum = 0;
        int count = subjects.size();

        for (Subject subject : subjects) {
            if (subject.getFinalMarkRounded() <= 0 || subject.getFinalMarkRounded() >= 6)
                count--;
            else
                sum += Math.round(subject.getFinalMarkRounded());
        }

        return sum / count;
    }

    /**
     * Calculates the rounded subjects average.
     *
     * @param subjects
     *      the subjects list.
     * @return the rounded subjects average.
     */
    public static int calculateSubjectsAverageRound(List<Subject> subjects) {
        return (int) Math.round(calculateSubjectsAverage(subjects));
    }

    /**
     * Calculates the average of subjects marks' average.
     *
     * @param subjects
     *      the subjects list.
     * @return the average of subjects marks' average.
     */
    public static double calculateSubjectsAverageFromMarks(List<Subject> subjects) {
        double sum = 0;
        int count = subjects.size();

        for (Subject subject : subjects) {
            // A subject with no valid marks rounds to 0 above and is therefore skipped here.
            int avg = calculateMarksAverageRound(subject.getMarks());
            if (avg <= 0 || avg >= 6)
                count--;
            else
                sum += avg;
        }

        return sum / count;
    }

    /**
     * Returns shortened format of the mark (at most 4 characters).
     *
     * @param mark
     *      the mark.
     * @return the shortened format of the mark.
     */
    public static String shortenMark(double mark) {
        // Truncates, does not round: 4.6666 becomes "4.66", while 4.5 stays "4.5".
        String avg = String.valueOf(mark);
        if (avg.length() > 4) {
            avg = avg.substring(0, 4);
        }
        return avg;
    }
}
