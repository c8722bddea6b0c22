/*
 * Logs in as a student and opens the timetable. It waits until the flipper shows its first child,
 * the content, then checks the lesson rows and their sticky weekday headers.
 */
package ba.bosnasema.smartschool;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.Test;

import ba.bosnasema.smartschool.app.activity.MainActivity;

import static org.junit.Assert.assertEquals;

public class TimetableTest extends AppTestCase {

    @Test
    public void showsLessonsGroupedByDay() throws Exception {
        MainActivity main = logIn("S1001", "student", STUDENT);
        openSection(main, R.id.nav_item_timetable);
        final ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.timetable_view_flipper);
        waitFor(() -> flipper.getDisplayedChild() == 0);

        RecyclerView list = (RecyclerView) main.findViewById(R.id.timetable_recycler_view);
        // The server answers this student with six lessons, and the second row's subject is
        // Physics.
        assertEquals(6, list.getAdapter().getItemCount());
        TextView subject = (TextView) list.getChildAt(1).findViewById(R.id.item_timetable_lesson_subject);
        assertEquals("Physics", subject.getText().toString());
        // Decoration 1 draws the headers. Rows 0 and 1 share Monday and row 2 starts Tuesday.
        // TimetableAdapter maps a day to weekdays[day % 7 + 1], so day 1 gives index 2, Monday.
        StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration) list.getItemDecorationAt(1);
        assertEquals("Monday", ((TextView) headers.getHeaderView(list, 0)).getText().toString());
        assertEquals("Monday", ((TextView) headers.getHeaderView(list, 1)).getText().toString());
        assertEquals("Tuesday", ((TextView) headers.getHeaderView(list, 2)).getText().toString());
    }
}
