package ba.bosnasema.smartschool.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import ba.bosnasema.smartschool.common.R;
import ba.bosnasema.smartschool.common.content.CommonContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Contains shared helper methods.
 */
public class Utils {

    /**
     * Converts px value to dp (device independent pixels).
     *
     * @param px px value to be converted.
     * @return converted value in dp.
     */
    public static int pxToDp(float px) {
        // The cast truncates: 25 px at density 2.0 gives 12.
        return (int) (px / CommonContext.get().getResources().getDisplayMetrics().density);
    }

    /**
     * Converts dp to px value (pixels).
     *
     * @param dp dp value to be converted.
     * @return converted value in px.
     */
    public static int dpToPx(float dp) {
        // The cast truncates: 10.5 dp at density 1.5 gives 15.75, which becomes 15.
        return (int) (dp * CommonContext.get().getResources().getDisplayMetrics().density);
    }

    /**
     * Creates a list of all schooling cycles (currently only two).
     *
     * @return a list of all schooling cycles.
     */
    public static ArrayList<String> getCycles() {
        ArrayList<String> cycles = new ArrayList<>();
        cycles.add(CommonContext.get().getString(R.string.first_term));
        cycles.add(CommonContext.get().getString(R.string.second_term));
        return cycles;
    }

    /**
     * Gets current (academic) period which starts in SEPTEMBER. For example, if current
     * month is MAY 2014 then it will return 2013 (2013-2014). If the current month is OCTOBER 2014
     * then it will return 2014 (2014-2015)
     *
     * @return current period as described above.
     */
    public static int getCurrentPeriod() {
        // Calendar.MONTH is zero-based, so 7 is August and months after it start the new period.
        // May (4) 2014 gives 2013; October (9) 2014 gives 2014.
        final int THRESHOLD_PERIOD_MONTH = 7;
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);

        return Calendar.getInstance().get(Calendar.YEAR)
                - (currentMonth > THRESHOLD_PERIOD_MONTH ? 0 : 1);
    }

    /**
     * Same as {@link #getCurrentPeriod()} but the difference is that it returns a string in 2013-2014 like format.
     */
    public static String getCurrentPeriodString() {
        return getCurrentPeriod() + "-" + (getCurrentPeriod() + 1);
    }

    /**
     * Gets current (academic) cycle of the year. For example, if current month is SEPTEMBER- DECEMBER
     * or JANUARY then it will return FIRST CYCLE. In other months, it will return SECOND CYCLE.
     *
     * @return current cycle as described above.
     */
    public static int getCurrentCycle() {
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        // Zero-based months: September to December (8 to 11) or January (0) give cycle 1. All
        // others give 2.
        boolean isFirstCycle = currentMonth >= Calendar.SEPTEMBER || currentMonth == Calendar.JANUARY;

        return isFirstCycle ? 1 : 2;
    }

    /**
     * Formats time string.
     *
     * @param timestamp    timestamp.
     * @param abbreviate   set to true if it should abbreviate the text.
     * @param displayExact shows the hours and minutes, not just the date.
     * @return converted time string.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeString(long timestamp, boolean abbreviate, boolean displayExact) {
        // A zero timestamp is treated as unknown.
        if (timestamp == 0) {
            return "?";
        }

        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();

        time.setTimeInMillis(timestamp);

        if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            if (time.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                // The yesterday and tomorrow labels apply only when year and month both match the
                // current ones.
                if (time.get(Calendar.DATE) == now.get(Calendar.DATE)) {
                    // 12-hour clock, e.g. "3:05 PM".
                    return new SimpleDateFormat("h:mm a").format(timestamp);
                } else if (time.get(Calendar.DATE) == now.get(Calendar.DATE) - 1) {
                    return CommonContext.get().getString(R.string.yesterday) +
                            ", " + new SimpleDateFormat("h:mm a").format(timestamp);
                } else if (time.get(Calendar.DATE) == now.get(Calendar.DATE) + 1) {
                    // Tomorrow shows no time.
                    return CommonContext.get().getString(R.string.tomorrow);
                }
            }

            // Same year: e.g. abbreviate with displayExact gives "Mar 5, 3:05 PM", without it "Mar
            // 5".
            return new SimpleDateFormat(abbreviate ?
                    (displayExact ? "MMM d, h:mm a" : "MMM d") : (displayExact ? "MMMM d, h:mm a" : "MMMM d"))
                    .format(timestamp);
        } else {
            // Other years always show the year and never the time. displayExact is ignored here.
            return new SimpleDateFormat(abbreviate ? "MMM d, yyyy" : "MMMM d, yyyy")
                    .format(timestamp);
        }
    }

    /**
     * Converts criterion abbreviated values to full values. (for example, 'S' to 'Satisfactory').
     *
     * @param abbv abbreviated value.
     * @return full value.
     */
    public static String getCriterionValue(String abbv) {
        // Null and unrecognised codes both give "?".
        if (abbv == null) {
            return "?";
        }

        Context ctx = CommonContext.get();
        // Matching is case-sensitive, so "s" falls to the default "?".
        switch (abbv) {
            case "E":
                return ctx.getString(R.string.criterion_e);
            case "VG":
                return ctx.getString(R.string.criterion_vg);
            case "G":
                return ctx.getString(R.string.criterion_g);
            case "S":
                return ctx.getString(R.string.criterion_s);
            case "NI":
                return ctx.getString(R.string.criterion_ni);
            case "N/A":
                return ctx.getString(R.string.criterion_na);
            default:
                return "?";
        }
    }

    /**
     * Gets nice rounded background with respective grade color.
     *
     * @param abbv criterion abbreviation value (eg. S, E, VG, G, etc.)
     * @return suitable round background.
     */
    public static int getCriterionBackground(String abbv) {
        // Null, "N/A" and unrecognised codes all share the disabled background.
        if (abbv == null) {
            return R.drawable.roundrect_disabled;
        }

        switch (abbv) {
            case "E":
                return R.drawable.roundrect_excellent;
            case "VG":
                return R.drawable.roundrect_verygood;
            case "G":
                return R.drawable.roundrect_good;
            case "S":
                return R.drawable.roundrect_satisfactory;
            case "NI":
                return R.drawable.roundrect_needs_improvement;
            case "N/A":
                return R.drawable.roundrect_disabled;
            default:
                return R.drawable.roundrect_disabled;
        }
    }
}
