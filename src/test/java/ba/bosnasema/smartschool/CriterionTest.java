package ba.bosnasema.smartschool;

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

public class CriterionTest extends AppTestCase {

    @Test
    public void subjectOfPeriodOpensItsCriteria() throws Exception {
        final MainActivity main = logIn("S1001", "student", STUDENT);
        openSection(main, R.id.nav_item_criterion);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.criterion_recycler_view);
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.criterion_view_flipper);
        waitFor(() -> list.getAdapter() != null);
        waitForContent(flipper);
        pick((Spinner) main.findViewById(R.id.criterion_period_spinner), "2026-2027", flipper);
        pick((Spinner) main.findViewById(R.id.criterion_cycle_spinner), main.getString(R.string.first_term), flipper);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Physics", text(row(list, 1), R.id.item_criterion_subject_name));

        row(list, 1).performClick();
        CriterionSubjectDetailsActivity details = Robolectric.buildActivity(CriterionSubjectDetailsActivity.class,
                started(main, CriterionSubjectDetailsActivity.class)).setup().get();
        assertEquals("Physics", details.getTitle().toString());
        RecyclerView criteria = (RecyclerView) details.findViewById(R.id.criterion_subject_details_recycler_view);
        assertEquals(1, criteria.getAdapter().getItemCount());
        View lab = row(criteria, 0);
        assertEquals("Lab work", text(lab, R.id.item_criterion_desc));
        assertEquals("Haris Delić", text(lab, R.id.item_criterion_teacher));
        assertEquals(details.getString(R.string.criterion_e), text(lab, R.id.item_criterion_value));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
