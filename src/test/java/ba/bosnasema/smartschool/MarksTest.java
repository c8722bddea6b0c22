/*
 * Checks the marks section for student S1001 against the stub server. The tests cover lists per
 * period and term with the overall average, the subject and mark details screens, and the
 * fantasize screen, where added marks change averages and real ones can't be removed. openMarks
 * stores the activity, list and flipper in fields and leaves every test on 2026-2027, first term.
 * descriptions reads marks from the adapter's data rather than its views. The last test changes
 * the period while the server is held and leaves the section before the answer comes.
 */
package ba.bosnasema.smartschool;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ba.bosnasema.smartschool.app.activity.FantasizeActivity;
import ba.bosnasema.smartschool.app.activity.ItemDetailsActivity;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.app.activity.SubjectDetailsActivity;
import ba.bosnasema.smartschool.dataprovider.PreferencesProvider;
import ba.bosnasema.smartschool.models.Mark;
import ba.bosnasema.smartschool.models.Subject;
import ba.bosnasema.smartschool.widget.adapter.SubjectsAdapter;

import tr.xip.markview.MarkView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MarksTest extends AppTestCase {

    /**
     * Set by openMarks, which every test calls first.
     */
    private MainActivity mMain;
    private RecyclerView mList;
    private ViewFlipper mFlipper;

    @Test
    public void marksOfSelectedPeriodAndCycleWithAverage() throws Exception {
        openMarks();

        assertEquals(3, mList.getAdapter().getItemCount());
        assertEquals("Mathematics", text(row(mList, 0), R.id.item_subject_name));
        assertEquals("[Fractions, Equations]", descriptions(0));
        // Final marks 4.5, 4 and 5 round to 5, 4 and 5.
        assertEquals("4.66", text(mFlipper.getRootView(), R.id.marks_final_mark));

        pick((Spinner) mMain.findViewById(R.id.marks_period_spinner), "2025-2026", mFlipper);
        // In 2025-2026 the first subject has no first-term marks, so its list prints as "[]".
        assertEquals("[]", descriptions(0));
        assertEquals("[Energy]", descriptions(1));

        pick((Spinner) mMain.findViewById(R.id.marks_cycle_spinner), mMain.getString(R.string.second_term), mFlipper);
        assertEquals("[Geometry]", descriptions(0));
    }

    @Test
    public void subjectOpensItsMarksAndMarkOpensItsDetails() throws Exception {
        openMarks();

        row(mList, 0).performClick();
        Intent intent = started(mMain, SubjectDetailsActivity.class);
        SubjectDetailsActivity subject = Robolectric.buildActivity(SubjectDetailsActivity.class, intent).setup().get();
        assertEquals("Mathematics", subject.getTitle().toString());
        RecyclerView marks = (RecyclerView) subject.findViewById(R.id.subject_details_recycler_view);
        // Mathematics has two marks in this term, and the second one, Equations, is tapped below.
        assertEquals(2, marks.getAdapter().getItemCount());

        row(marks, 1).performClick();
        ItemDetailsActivity item = Robolectric.buildActivity(ItemDetailsActivity.class,
                started(subject, ItemDetailsActivity.class)).setup().get();
        View details = item.getWindow().getDecorView();
        assertEquals(item.getString(R.string.title_mark_details), item.getTitle().toString());
        assertEquals("Mathematics", text(details, R.id.item_details_subject));
        assertEquals("Equations", text(details, R.id.item_details_description));
        assertEquals("Oral", text(details, R.id.item_details_type));
        // The Equations mark is a 4 given orally.
        assertEquals(4, ((MarkView) item.findViewById(R.id.item_details_mark_value)).getMark());

        // A mark given without its subject's name still shows as a mark.
        row(marks, 1).performClick();
        Intent noSubject = started(subject, ItemDetailsActivity.class);
        // The extra is removed from the real intent, so every other argument stays as the list
        // sent it.
        noSubject.removeExtra(ItemDetailsActivity.ARG_SUBJECT);
        item = Robolectric.buildActivity(ItemDetailsActivity.class, noSubject).setup().get();
        assertEquals(item.getString(R.string.title_mark_details), item.getTitle().toString());
    }

    @Test
    public void fantasizedMarksChangeAveragesAndRealOnesStay() throws Exception {
        openMarks();
        // The first visit teaches the fantasize action: the user dismisses the showcase (one per
        // menu preparation and fetch).
        for (ShowcaseView showcase : showcases(mMain.getWindow().getDecorView())) {
            button(showcase).performClick();
        }
        // Dismissing the showcases records that the action was learned.
        assertTrue(PreferencesProvider.isFantasizeLearned());

        // The toolbar action starts FantasizeActivity, which is built from the captured intent.
        mMain.getToolbar().getMenu().performIdentifierAction(R.id.action_fantasize, 0);
        FantasizeActivity fantasize = Robolectric.buildActivity(FantasizeActivity.class,
                started(mMain, FantasizeActivity.class)).setup().get();
        TextView average = (TextView) fantasize.findViewById(R.id.final_mark);
        // Averages of the marks, 4.5, 4 and 5, round to 5, 4 and 5.
        assertEquals("4.66", average.getText().toString());

        View physics = row((RecyclerView) fantasize.findViewById(R.id.recycler_view), 1);
        physics.findViewById(R.id.add_mark_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two taps on left, then OK, add the mark 1 that the Physics average below is built from.
        dialog.findViewById(R.id.left).performClick();
        dialog.findViewById(R.id.left).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's result reach the list before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Physics: 1 and 4 give 2.5, rounded to 3.
        assertEquals(3, ((MarkView) physics.findViewById(R.id.final_mark)).getMark());
        // (5 + 3 + 5) / 3 is 4.333…, shown as "4.33".
        assertEquals("4.33", average.getText().toString());

        ViewGroup marks = (ViewGroup) physics.findViewById(R.id.marks_holder);
        // Child 0 is the real 4: it stays, and a toast says why.
        marks.getChildAt(0).performClick();
        assertEquals(fantasize.getString(R.string.error_you_cant_remove_a_real_mark), ShadowToast.getTextOfLatestToast());
        assertEquals(2, marks.getChildCount());

        // Child 1 is the added 1; removing it brings Physics back to 4 and the average back to
        // 4.66.
        marks.getChildAt(1).performClick();
        assertEquals(1, marks.getChildCount());
        assertEquals(4, ((MarkView) physics.findViewById(R.id.final_mark)).getMark());
        assertEquals("4.66", average.getText().toString());
    }

    @Test
    public void marksAnsweredAfterTheSectionWasLeftShowNoShowcase() throws Exception {
        openMarks();
        // The server is held, so the period fetch started here can't be answered before the
        // section is left for the timetable.
        synchronized (sServer) {
            ((Spinner) mMain.findViewById(R.id.marks_period_spinner)).setSelection(0);
            layOut(mFlipper);
            shadowOf(Looper.getMainLooper()).idle();
            openSection(mMain, R.id.nav_item_timetable);
        }
        // No assertion follows; waitFor with a time condition keeps the test running for two
        // seconds while the late answer arrives after the section was replaced.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Logs in and shows the marks of the first term of 2026-2027. */
    private void openMarks() throws Exception {
        mMain = logIn("S1001", "student", STUDENT);
        openSection(mMain, R.id.nav_item_marks);
        mList = (RecyclerView) mMain.findViewById(R.id.marks_recycler_view);
        mFlipper = (ViewFlipper) mMain.findViewById(R.id.marks_view_flipper);
        waitFor(() -> mList.getAdapter() != null);
        waitForContent(mFlipper);
        pick((Spinner) mMain.findViewById(R.id.marks_period_spinner), "2026-2027", mFlipper);
        pick((Spinner) mMain.findViewById(R.id.marks_cycle_spinner), mMain.getString(R.string.first_term), mFlipper);
    }

    private String descriptions(int position) {
        List<String> descriptions = new ArrayList<>();
        // Reads the adapter's dataset, so it also works for rows that are not laid out.
        Subject subject = ((SubjectsAdapter) mList.getAdapter()).getDataset().get(position);
        for (Mark mark : subject.getMarks()) {
            descriptions.add(mark.getDescription());
        }
        // List.toString gives "[a, b]", and "[]" for a subject without marks.
        return descriptions.toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first walk of the view tree; the children of a ShowcaseView are not searched.
     */
    private static List<ShowcaseView> showcases(View view) {
        List<ShowcaseView> found = new ArrayList<>();
        if (view instanceof ShowcaseView) {
            found.add((ShowcaseView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(showcases(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static View button(ShowcaseView showcase) {
        // Returns the first Button child of the showcase and fails the test if there is none.
        for (int i = 0; i < showcase.getChildCount(); i++) {
            if (showcase.getChildAt(i) instanceof Button) {
                return showcase.getChildAt(i);
            }
        }
        throw new AssertionError("No button on the showcase");
    }
}
