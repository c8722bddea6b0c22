/*
 * Checks the extra lessons section for student S1001 against the stub server. The tests cover the
 * summary counts, the filter dialog's refetch, a row rebound after scrolling and opening a
 * lesson's details. openExtraLessons stores the activity in mMain and brings every test to the
 * same state: period 2026-2027, first cycle, three lessons. text reads the section's views from
 * that activity.
 */
package ba.bosnasema.smartschool;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ba.bosnasema.smartschool.app.activity.ExtraLessonDetailsActivity;
import ba.bosnasema.smartschool.app.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ExtraLessonsTest extends AppTestCase {

    /**
     * Set by openExtraLessons, which every test calls first.
     */
    private MainActivity mMain;

    /** Opens the section on the 2026-2027 period, first term: three lessons, one attended. */
    private void openExtraLessons() throws Exception {
        mMain = logIn("S1001", "student", STUDENT);
        openSection(mMain, R.id.nav_item_extra_lessons);
        final ViewFlipper flipper = (ViewFlipper) mMain.findViewById(R.id.extra_lessons_view_flipper);
        // The first fetch uses today's period and cycle; the spinners' own picks follow once it ended.
        waitFor(() -> flipper.getDisplayedChild() == 2 || text(R.id.extra_lessons_total_count).length() > 0);
        Spinner period = (Spinner) mMain.findViewById(R.id.extra_lessons_period_spinner);
        // The period is chosen by its label, so the test doesn't depend on the order in which
        // periods are listed.
        period.setSelection(((ArrayAdapter<String>) period.getAdapter()).getPosition("2026-2027"));
        ((Spinner) mMain.findViewById(R.id.extra_lessons_cycle_spinner)).setSelection(0);
        // A total of 3 together with flipper child 0 shows that the fetch for the spinners' picks
        // ended and its list is displayed.
        waitFor(() -> "3".equals(text(R.id.extra_lessons_total_count)) && flipper.getDisplayedChild() == 0);
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    @Test
    public void showsLessonsOfThePeriodWithSummary() throws Exception {
        openExtraLessons();

        // Of the three lessons, one counts as excused and two as unexcused.
        assertEquals("1", text(R.id.extra_lessons_excused_count));
        assertEquals("2", text(R.id.extra_lessons_unexcused_count));
        RecyclerView list = (RecyclerView) mMain.findViewById(R.id.extra_lessons_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        TextView subject = (TextView) list.getChildAt(1).findViewById(R.id.item_extra_lesson_subject);
        assertEquals("Physics", subject.getText().toString());
    }

    @Test
    public void filterFetchesChosenAttendanceAndStatuses() throws Exception {
        openExtraLessons();

        shadowOf(mMain).clickMenuItem(R.id.action_filter);
        // The filter dialog is taken as the latest dialog shown after the menu item.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.getCustomView().findViewById(R.id.checkbox_attended)).setChecked(false);
        ((CheckBox) dialog.getCustomView().findViewById(R.id.checkbox_canceled)).setChecked(false);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Unticking attended and canceled leaves one lesson, and the total drops from 3 to 1.
        waitFor(() -> "1".equals(text(R.id.extra_lessons_total_count)));

        RecyclerView list = (RecyclerView) mMain.findViewById(R.id.extra_lessons_recycler_view);
        // The total can change before the list has laid out its single row, so this waits for the
        // row separately.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Scheduled", ((TextView) list.getChildAt(0).findViewById(R.id.item_extra_lesson_status)).getText().toString());
        // With this filter, the excused summary is hidden.
        assertEquals(View.GONE, mMain.findViewById(R.id.extra_lessons_excused_holder).getVisibility());
    }

    @Test
    public void scrolledRowsShowTheirOwnStatusIcon() throws Exception {
        openExtraLessons();

        // A short list without cached views: the completed lesson's row is bound to the next ones.
        RecyclerView list = (RecyclerView) mMain.findViewById(R.id.extra_lessons_recycler_view);
        // With no view cache, rows scrolled out go straight to the recycled pool and are rebound
        // from there.
        list.setItemViewCacheSize(0);
        View completed = row(list, 0);
        // A 480 by 100 px viewport shows only part of the rows; scrolling by 1000 px pushes the
        // first row out, so its view is reused at the end.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100);
        list.scrollBy(0, 1000);

        // The same view object, now the last child, must show the scheduled lesson's status and no
        // type icon left over from the completed one.
        assertEquals(completed, list.getChildAt(list.getChildCount() - 1));
        assertEquals("Scheduled", ((TextView) completed.findViewById(R.id.item_extra_lesson_status)).getText().toString());
        assertNull(((ImageView) completed.findViewById(R.id.item_extra_lesson_type)).getDrawable());
    }

    @Test
    public void rowOpensDetails() throws Exception {
        openExtraLessons();

        RecyclerView list = (RecyclerView) mMain.findViewById(R.id.extra_lessons_recycler_view);
        // The third row's lesson is Revision, in Room 12.
        list.getChildAt(2).performClick();

        ExtraLessonDetailsActivity details = Robolectric.buildActivity(ExtraLessonDetailsActivity.class,
                started(mMain, ExtraLessonDetailsActivity.class)).setup().get();
        assertEquals("Revision", ((TextView) details.findViewById(R.id.extra_lesson_details_title)).getText().toString());
        assertEquals("Room 12", ((TextView) details.findViewById(R.id.extra_lesson_details_place)).getText().toString());
    }
}
