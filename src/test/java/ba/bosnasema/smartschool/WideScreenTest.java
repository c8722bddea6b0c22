/*
 * Runs the marks and criterion sections on a screen 800dp wide, where a subject's details appear
 * in a pane beside the list instead of on a new screen. One test checks that the first subject is
 * shown when the list loads and that a tap swaps the pane. The other logs in as a father and
 * switches from a child with two subjects to one with a single subject, then checks that the pane
 * shows that subject. Every helper waits through AppTestCase's looper loop before it asserts.
 */
package ba.bosnasema.smartschool;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.annotation.Config;

import ba.bosnasema.smartschool.app.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** On a screen 720dp wide or more, a subject's details show in a pane beside the list. */
@Config(qualifiers = "w800dp-h1280dp")
public class WideScreenTest extends AppTestCase {

    @Test
    public void marksAndCriterionShowSubjectDetailsBesideTheList() throws Exception {
        MainActivity main = logIn("S1001", "student", STUDENT);

        openSection(main, R.id.nav_item_marks);
        checkTwoPanes(main, R.id.marks_recycler_view, R.id.marks_view_flipper, R.id.item_subject_name,
                R.id.subject_details_recycler_view);

        openSection(main, R.id.nav_item_criterion);
        checkTwoPanes(main, R.id.criterion_recycler_view, R.id.criterion_view_flipper,
                R.id.item_criterion_subject_name, R.id.criterion_subject_details_recycler_view);
    }

    @Test
    public void siblingWithFewerSubjectsShowsItsLastSubject() throws Exception {
        // The father account starts on child S2001, and S2002 is listed in the drawer's switcher.
        MainActivity main = logIn("S2001", "parent", FATHER);

        openSection(main, R.id.nav_item_marks);
        switchFromSecondSubject(main, R.id.marks_recycler_view, R.id.marks_view_flipper);

        // Switching back to S2001 lets the criterion check start again from the child with two
        // subjects.
        switchSibling(main, "S2001");
        openSection(main, R.id.nav_item_criterion);
        switchFromSecondSubject(main, R.id.criterion_recycler_view, R.id.criterion_view_flipper);
    }

    /** Taps the second of S2001's two subjects, then switches to S2002, who has one. */
    private static void switchFromSecondSubject(MainActivity main, int listId, int flipperId) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(listId);
        ViewFlipper flipper = (ViewFlipper) main.findViewById(flipperId);
        // Row 1 exists only once the adapter holds both subjects. Before that, row() would find no
        // view holder at position 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        waitForContent(flipper);
        row(list, 1).performClick();

        switchSibling(main, "S2002");
        // After the switch the list reloads with one item. The title must then be History, S2002's
        // only subject, so position 1 from the earlier tap is not kept.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        waitForContent(flipper);
        assertEquals("History", main.getSecondaryTitleToolbar().getSecondaryTitle());
    }

    /** The first subject's details show once the list loads; a tap shows the second's, in the pane. */
    private static void checkTwoPanes(MainActivity main, int listId, int flipperId, int nameId, int detailsId) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(listId);
        // The adapter is set before the fetch ends, so the loop also waits for the flipper to show
        // the content.
        waitFor(() -> list.getAdapter() != null);
        waitForContent((ViewFlipper) main.findViewById(flipperId));
        RecyclerView details = (RecyclerView) main.findViewById(detailsId);
        // The toolbar's secondary title equals the first row's name, which shows that the first
        // subject is selected on load.
        assertEquals(name(list, 0, nameId), main.getSecondaryTitleToolbar().getSecondaryTitle());
        RecyclerView.Adapter first = details.getAdapter();

        row(list, 1).performClick();
        assertEquals(name(list, 1, nameId), main.getSecondaryTitleToolbar().getSecondaryTitle());
        // A tap gives the details list a new adapter, and since no activity was started, the
        // details stayed in the pane.
        assertNotSame(first, details.getAdapter());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static String name(RecyclerView list, int position, int nameId) {
        // row() lays the window out first, so the view holder at that position exists.
        return ((TextView) row(list, position).findViewById(nameId)).getText().toString();
    }
}
