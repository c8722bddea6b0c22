package ba.bosnasema.smartschool.models.utils;

import ba.bosnasema.smartschool.models.Absence;

import java.util.List;

/**
 * @file ba.bosnasema.smartschool.models.utils.AbsenceUtils.java
 *
 * @brief
 *      Utils for Absence objects.
 */
public class AbsenceUtils {

    /**
     * Calculates the count of excused.
     *
     * @param absences
     *      the absences list.
     * @return the count of excused.
     */
    public static int calculateExcusedCount(List<Absence> absences) {
        // A null list throws; an empty list gives 0.
        int cnt = 0;
        for (Absence absence : absences)
            if (absence.isExcused()) cnt++;
        return cnt;
    }

    /**
     * Calculates the count of unexcused.
     *
     * @param absences
     *      the absences list.
     * @return the count of unexcused.
     */
    public static int calculateUnexcusedCount(List<Absence> absences) {
        int cnt = 0;
        for (Absence absence : absences)
            if (absence.isUnexcused()) cnt++;
        return cnt;
    }

    /**
     * Calculates the total count of the absences.
     *
     * @param absences
     *      the absences list.
     * @return the count of the absences.
     */
    public static int calculateTotal(List<Absence> absences) {
        // Counts only absences flagged excused or unexcused, walking the list twice; an absence
        // with neither flag adds nothing.
        return calculateExcusedCount(absences) + calculateUnexcusedCount(absences);
    }
}
