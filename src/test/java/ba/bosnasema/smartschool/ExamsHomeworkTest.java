/*
 * Checks the exams and homework sections against the stub server. Rows come from server data, and
 * taps open ItemDetailsActivity with the matching title and fields. A parent account sees short
 * subject names whole. The last test taps a sibling in the switcher and opens a section while the
 * server is held, then checks that the section shows the sibling it switched to. open and details
 * wait for the list and build the screen that a tap started from its captured intent.
 */
package ba.bosnasema.smartschool;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;

import ba.bosnasema.smartschool.app.activity.ItemDetailsActivity;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.dataprovider.CredentialsProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ExamsHomeworkTest extends AppTestCase {

    @Test
    public void examsFromServerOpenTheirDetails() throws Exception {
        MainActivity main = logIn("S1001", "student", STUDENT);
        RecyclerView list = open(main, R.id.nav_item_exams, R.id.exams_recycler_view);

        // There are two exams; the physics row shows the subject shortened to "Phy", while the
        // details below show "Physics".
        assertEquals(2, list.getAdapter().getItemCount());
        View physics = row(list, 1);
        assertEquals("Forces", text(physics, R.id.item_exam_topic));
        assertEquals("Phy", text(physics, R.id.item_exam_subject));

        physics.performClick();
        Activity details = details(main);
        assertEquals(details.getString(R.string.title_exam_details), details.getTitle().toString());
        assertEquals("Physics", text(details, R.id.item_details_subject));
        assertEquals("Forces", text(details, R.id.item_details_description));
        assertEquals("Oral exam", text(details, R.id.item_details_type));
    }

    @Test
    public void homeworkFromServerOpensItsDetails() throws Exception {
        MainActivity main = logIn("S1001", "student", STUDENT);
        RecyclerView list = open(main, R.id.nav_item_homework, R.id.homework_recycler_view);

        assertEquals(2, list.getAdapter().getItemCount());
        View essay = row(list, 0);
        assertEquals("Essay: winter holidays", text(essay, R.id.item_homework_topic));
        assertEquals("Essay", text(essay, R.id.item_homework_type));

        essay.performClick();
        Activity details = details(main);
        assertEquals(details.getString(R.string.title_homework_details), details.getTitle().toString());
        assertEquals("Bosnian language", text(details, R.id.item_details_subject));
        assertEquals("Essay: winter holidays", text(details, R.id.item_details_description));
    }

    @Test
    public void shortSubjectNamesAreShownWhole() throws Exception {
        // The parent S2001's second row in each list has the subject IT, shown unshortened.
        MainActivity main = logIn("S2001", "parent", FATHER);

        assertEquals("IT", text(row(open(main, R.id.nav_item_homework, R.id.homework_recycler_view), 1), R.id.item_homework_subject));
        assertEquals("IT", text(row(open(main, R.id.nav_item_exams, R.id.exams_recycler_view), 1), R.id.item_exam_subject));
    }

    @Test
    public void sectionOpenedWhileSiblingSwitchesShowsTheNewSibling() throws Exception {
        MainActivity main = logIn("S2001", "parent", FATHER);
        // The second call switches back to S2001, so the two calls must stay in this order: each
        // one starts on the other sibling.
        assertEquals("The Middle Ages", openWhileSwitching(main, "S2002", R.id.nav_item_exams,
                R.id.exams_view_flipper, R.id.exams_recycler_view, R.id.item_exam_topic));
        assertEquals("Irregular verbs", openWhileSwitching(main, "S2001", R.id.nav_item_homework,
                R.id.homework_view_flipper, R.id.homework_recycler_view, R.id.item_homework_topic));
    }

    /**
     * Taps the sibling, then opens the section while the server holds both requests: the swap is
     * answered first, the section's fetch with the old session after it. Returns the first row's text.
     */
    private static String openWhileSwitching(MainActivity main, String code, int section, int flipperId,
                                             int listId, int textId) throws Exception {
        // The sibling's row must exist before the tap, because the tap happens inside the held
        // block.
        waitFor(() -> siblingRow(switcher(main), code) != null);
        synchronized (sServer) {
            siblingRow(switcher(main), code).performClick();
            // Idling runs the tap's posted work, so the switch request goes out while the server
            // is held.
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives the switch request time to reach the server before the section's
            // fetch, which sets the order the server answers them in.
            Thread.sleep(300);
            openSection(main, section);
        }
        // The content is read only after the app has taken the new sibling as the current user.
        waitFor(() -> code.equals(CredentialsProvider.getCurrentUserCode()));
        waitForContent((ViewFlipper) main.findViewById(flipperId));
        return text(row((RecyclerView) main.findViewById(listId), 0), textId);
    }

    private static RecyclerView open(MainActivity main, int section, int listId) throws Exception {
        openSection(main, section);
        final RecyclerView list = (RecyclerView) main.findViewById(listId);
        // Rows are read only once the list's adapter is set.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static Activity details(MainActivity main) {
        return Robolectric.buildActivity(ItemDetailsActivity.class, started(main, ItemDetailsActivity.class)).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup as the View overload, but through the activity's own view tree, for the details
     * screens.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
