/*
 * Two tests of data kept on the device. One opens the messages section once online, stops the fake
 * server and checks that reopening shows the cached rows. The other saves absences and extra
 * lessons for two siblings under the same period and cycle keys, switching the current user code
 * through CustomSugarRecord. It then checks that DatabaseManager returns only the current user's
 * rows.
 */
package ba.bosnasema.smartschool;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;

import java.util.Arrays;

import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Absence;
import ba.bosnasema.smartschool.models.CustomSugarRecord;
import ba.bosnasema.smartschool.models.ExtraLesson;

import static org.junit.Assert.assertEquals;

public class OfflineTest extends AppTestCase {

    @Test
    public void sectionFetchedBeforeShowsCachedCopy() throws Exception {
        MainActivity main = logIn("S1001", "student", STUDENT);
        openSection(main, R.id.nav_item_messages);
        // The first, online visit loads the two messages and so fills the cache.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.messages_recycler_view)).getChildCount() == 2);

        // With the server stopped, the reopened section can only fill from the cache, and it must
        // still reach flipper child 0 with both rows.
        sServer.stop();
        openSection(main, R.id.nav_item_messages);
        final ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.messages_view_flipper);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.messages_recycler_view);
        waitFor(() -> flipper.getDisplayedChild() == 0 && list.getChildCount() == 2);
        assertEquals("Field trip", ((TextView) list.getChildAt(0).findViewById(R.id.item_message_subject)).getText().toString());
    }

    /** Siblings share periods and cycles: each keeps its own cached absences and extra lessons. */
    @Test
    public void cachedAbsencesAndExtraLessonsStayWithTheirStudent() {
        // Runs for S2001 with lesson 1 and for S2002 with lesson 2, both under "2026-2027" and
        // cycle 1; the lesson number and the code tell whose row comes back.
        for (int lesson = 1; lesson <= 2; lesson++) {
            String code = "S200" + lesson;
            CustomSugarRecord.setCurrentUserCode(code);
            DatabaseManager.saveAbsences(Arrays.asList(new Absence(1760000000L, lesson, Absence.TYPE_EXCUSED)), "2026-2027", 1);
            DatabaseManager.saveExtraLessons(Arrays.asList(new ExtraLesson(code, "", "", "", "", 45,
                    1760000000L, ExtraLesson.Status.SCHEDULED, false)), "2026-2027", 1);
        }

        // Back as S2001, exactly one absence must come back, with lesson 1 rather than S2002's
        // lesson 2.
        CustomSugarRecord.setCurrentUserCode("S2001");
        assertEquals(1, DatabaseManager.getAbsences("2026-2027", 1).size());
        assertEquals(1, DatabaseManager.getAbsences("2026-2027", 1).get(0).getLesson());
        assertEquals(1, DatabaseManager.getExtraLessons("2026-2027", 1).size());
        // The code was passed as the extra lesson's first constructor argument, which getSubject
        // returns here.
        assertEquals("S2001", DatabaseManager.getExtraLessons("2026-2027", 1).get(0).getSubject());
    }
}
