/*
 * Drives the criterion section against the stub server through Robolectric, logged in as student
 * S1001. The first test narrows the list by period and term and taps a subject. It builds the
 * criteria screen from the intent that the tap started and checks the screen's one row. It then
 * changes both spinners while the server is held and expects the list to load anyway. The second
 * test rotates the screen before the first fetch ends and expects the same three subjects.
 */
package ba.bosnasema.smartschool;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;

import ba.bosnasema.smartschool.app.activity.CriterionSubjectDetailsActivity;
import ba.bosnasema.smartschool.app.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CriterionTest extends AppTestCase {

    @Test
    public void subjectOfPeriodOpensItsCriteria() throws Exception {
        final MainActivity main = logIn("S1001", "student", STUDENT);
        openSection(main, R.id.nav_item_criterion);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.criterion_recycler_view);
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.criterion_view_flipper);
        // The adapter is read only once it is set; waitForContent then waits for the flipper to
        // show the fetched list rather than its loading state.
        waitFor(() -> list.getAdapter() != null);
        waitForContent(flipper);
        pick((Spinner) main.findViewById(R.id.criterion_period_spinner), "2026-2027", flipper);
        pick((Spinner) main.findViewById(R.id.criterion_cycle_spinner), main.getString(R.string.first_term), flipper);

        // With 2026-2027 and the first term picked, the period has three subjects, with Physics in
        // the second row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Physics", text(row(list, 1), R.id.item_criterion_subject_name));

        row(list, 1).performClick();
        // The tap only starts an intent, so the details screen is built from the intent that main
        // started, and the test sees exactly what the list passed on.
        CriterionSubjectDetailsActivity details = Robolectric.buildActivity(CriterionSubjectDetailsActivity.class,
                started(main, CriterionSubjectDetailsActivity.class)).setup().get();
        assertEquals("Physics", details.getTitle().toString());
        RecyclerView criteria = (RecyclerView) details.findViewById(R.id.criterion_subject_details_recycler_view);
        assertEquals(1, criteria.getAdapter().getItemCount());
        View lab = row(criteria, 0);
        assertEquals("Lab work", text(lab, R.id.item_criterion_desc));
        assertEquals("Haris Delić", text(lab, R.id.item_criterion_teacher));
        assertEquals(details.getString(R.string.criterion_e), text(lab, R.id.item_criterion_value));

        // A cycle picked while the period picked before it is still fetching is fetched after it.
        synchronized (sServer) {
            // Period 0 is selected first and its fetch cannot be answered until the block ends, so
            // the cycle pick at position 1 happens while that fetch is still pending.
            select((Spinner) main.findViewById(R.id.criterion_period_spinner), 0);
            select((Spinner) main.findViewById(R.id.criterion_cycle_spinner), 1);
        }
        waitForContent(flipper);
        // The first row of the refreshed list is opened the same way Physics was, and its screen
        // must show one criterion.
        row(list, 0).performClick();
        details = Robolectric.buildActivity(CriterionSubjectDetailsActivity.class,
                started(main, CriterionSubjectDetailsActivity.class)).setup().get();
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.criterion_subject_details_recycler_view))
                .getAdapter().getItemCount());
    }

    @Test
    public void rotatedBeforeTheFirstFetchEndsFetchesAgain() throws Exception {
        // The activity returned is the rotated one; it must still reach content and show the same
        // three subjects as an unrotated screen.
        MainActivity main = openAndRotate(logIn("S1001", "student", STUDENT), R.id.nav_item_criterion);
        waitForContent((ViewFlipper) main.findViewById(R.id.criterion_view_flipper));
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.criterion_recycler_view)).getAdapter().getItemCount());
    }

    /** Selects the spinner's entry and runs the selection callback, as a tap does. */
    private static void select(Spinner spinner, int position) {
        // setSelection alone only records the position; laying the spinner out and draining the
        // main looper let the selection listener fire before this returns, so the caller's next
        // step already sees the fetch it started.
        spinner.setSelection(position);
        layOut(spinner);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the row holds a TextView with this id; otherwise the cast or the call fails and the
     * test errors.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
