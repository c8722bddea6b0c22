package ba.bosnasema.smartschool.models.utils;

import ba.bosnasema.smartschool.models.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * @file ba.bosnasema.smartschool.models.utils.UserInfoUtils.java
 *
 * @brief
 *      Utils for UserInfo object.
 */
public class UserInfoUtils {

    /**
     * Gets the list of periods (years) from the registration year up to the current school year.
     *
     * @param userInfo
     *      the user info.
     * @return the list of periods.
     */
    public static ArrayList<String> getPeriods(UserInfo userInfo) {
        Calendar cal = Calendar.getInstance();
        int begin = userInfo != null ? userInfo.getRegistrationYear() : 2011;
        // Calendar.MONTH is zero-based, so 8 is September. From September on, the current year is
        // the last period; before that, the previous year is.
        int end = cal.get(Calendar.MONTH) >= Calendar.SEPTEMBER ? cal.get(Calendar.YEAR) : cal.get(Calendar.YEAR) - 1;

        ArrayList<String> list = new ArrayList<>();

        // Yields an empty list when begin is after end.
        for (int i = begin; i <= end; i++)
            list.add(i + "");

        return list;
    }
}
