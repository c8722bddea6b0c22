/*
 * Drives the absences section against the stub server that the base class starts. It logs in as a
 * student and picks the 2026-2027 first term with the period and cycle spinners. It then checks
 * the list, its count fields, its sticky date headers, the details screen opened from a row, the
 * toolbar filters, and a rotation during the first fetch. openAbsences fills the fields the other
 * helpers read, so each test calls it first. Every wait ends with the flipper back on its content
 * child.
 */
package ba.bosnasema.smartschool;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.Test;
import org.robolectric.Robolectric;

import ba.bosnasema.smartschool.app.activity.ItemDetailsActivity;
import ba.bosnasema.smartschool.app.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class AbsencesTest extends AppTestCase {

    /**
     * Set by openAbsences; filter and text(int) read them, so they need it to have run.
     */
    private MainActivity mMain;
    private RecyclerView mList;
    private ViewFlipper mFlipper;

    @Test
    public void absencesUnderDateHeadersWithCountsOpenTheirDetails() throws Exception {
        openAbsences();

        // The chosen term holds three absences, two excused and one unexcused, so the total count
        // equals the row count.
        assertEquals(3, mList.getAdapter().getItemCount());
        assertEquals("2", text(R.id.absences_excused_count));
        assertEquals("1", text(R.id.absences_unexcused_count));
        assertEquals("3", text(R.id.absences_total_count));
        // Two lessons on 14 October share a header; 10 December has its own.
        StickyRecyclerHeadersDecoration headers = null;
        // The loop keeps the last sticky header decoration it finds; if the list has none, headers
        // stays null and the next assertion throws NullPointerException.
        for (int i = 0; i < mList.getItemDecorationCount(); i++) {
            if (mList.getItemDecorationAt(i) instanceof StickyRecyclerHeadersDecoration) {
                headers = (StickyRecyclerHeadersDecoration) mList.getItemDecorationAt(i);
            }
        }
        assertTrue(text(headers.getHeaderView(mList, 0), R.id.header_absences_title).contains("October 2026"));
        // View does not override equals, so these assertions compare identity: rows 0 and 1 must
        // get the very same header view and row 2 another one.
        assertEquals(headers.getHeaderView(mList, 0), headers.getHeaderView(mList, 1));
        assertNotEquals(headers.getHeaderView(mList, 0), headers.getHeaderView(mList, 2));
        assertEquals("4th lesson", text(row(mList, 2), R.id.item_absence_lesson));

        // The click only records the started intent; the details screen is then built from it, and
        // started also checks that it targets ItemDetailsActivity.
        row(mList, 2).performClick();
        ItemDetailsActivity details = Robolectric.buildActivity(ItemDetailsActivity.class,
                started(mMain, ItemDetailsActivity.class)).setup().get();
        View screen = details.getWindow().getDecorView();
        assertEquals(details.getString(R.string.title_absence_details), details.getTitle().toString());
        assertEquals("4th lesson", text(screen, R.id.item_details_lesson));
        assertEquals(details.getString(R.string.absence_type_unexcused), text(screen, R.id.item_details_type));
    }

    @Test
    public void filtersFetchOnlyExcusedOrUnexcused() throws Exception {
        openAbsences();

        filter(R.id.action_filter_excused);
        // With only excused absences fetched, the total follows the filtered list, 2, and the
        // excused holder is hidden.
        assertEquals(2, mList.getAdapter().getItemCount());
        assertEquals(mMain.getString(R.string.absence_type_excused), text(row(mList, 1), R.id.item_absence_type_text));
        assertEquals("2", text(R.id.absences_total_count));
        assertEquals(View.GONE, mMain.findViewById(R.id.absences_excused_holder).getVisibility());

        filter(R.id.action_filter_unexcused);
        assertEquals(1, mList.getAdapter().getItemCount());
        assertEquals(mMain.getString(R.string.absence_type_unexcused), text(row(mList, 0), R.id.item_absence_type_text));

        // Choosing all again brings back the three rows and shows the excused holder.
        filter(R.id.action_filter_all);
        assertEquals(3, mList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.absences_excused_holder).getVisibility());

        // A filter picked while the one before it is still fetching is fetched after it.
        synchronized (sServer) {
            // Both picks are made while this thread holds the server's monitor, as openAndRotate
            // does, so the test counts on neither fetch being answered between them; the final
            // single row shows that the unexcused filter, picked second, was fetched last.
            mMain.getToolbar().getMenu().performIdentifierAction(R.id.action_filter_excused, 0);
            mMain.getToolbar().getMenu().performIdentifierAction(R.id.action_filter_unexcused, 0);
        }
        waitForContent(mFlipper);
        assertEquals(1, mList.getAdapter().getItemCount());
    }

    @Test
    public void rotatedBeforeTheFirstFetchEndsFetchesAgain() throws Exception {
        // The screen is recreated while the first absences fetch is held up, and the new activity
        // must still bring its flipper back to content with the list visible.
        MainActivity main = openAndRotate(logIn("S1001", "student", STUDENT), R.id.nav_item_absences);
        waitForContent((ViewFlipper) main.findViewById(R.id.absences_view_flipper));
        assertEquals(View.VISIBLE, main.findViewById(R.id.absences_recycler_view).getVisibility());
    }

    /** Logs in and shows the absences of the first term of 2026-2027. */
    private void openAbsences() throws Exception {
        mMain = logIn("S1001", "student", STUDENT);
        openSection(mMain, R.id.nav_item_absences);
        mList = (RecyclerView) mMain.findViewById(R.id.absences_recycler_view);
        mFlipper = (ViewFlipper) mMain.findViewById(R.id.absences_view_flipper);
        // The list gets its adapter only once the section has set it up, so the test waits for
        // that before reading any counts.
        waitFor(() -> mList.getAdapter() != null);
        waitForContent(mFlipper);
        // Each pick starts a fetch and waits for it; the cycle name comes from a string resource,
        // so it matches the spinner's text in the current locale.
        pick((Spinner) mMain.findViewById(R.id.absences_period_spinner), "2026-2027", mFlipper);
        pick((Spinner) mMain.findViewById(R.id.absences_cycle_spinner), mMain.getString(R.string.first_term), mFlipper);
    }

    /**
     * Picks a toolbar menu item as a tap would and waits for the fetch it starts.
     */
    private void filter(int item) throws Exception {
        mMain.getToolbar().getMenu().performIdentifierAction(item, 0);
        waitForContent(mFlipper);
    }

    private String text(int id) {
        return text(mMain.getWindow().getDecorView(), id);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
     * under parent has it.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
