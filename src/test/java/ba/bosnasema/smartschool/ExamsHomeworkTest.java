package ba.bosnasema.smartschool;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ba.bosnasema.smartschool.app.activity.ItemDetailsActivity;
import ba.bosnasema.smartschool.app.activity.MainActivity;

import static org.junit.Assert.assertEquals;

public class ExamsHomeworkTest extends AppTestCase {

    @Test
    public void examsFromServerOpenTheirDetails() throws Exception {
        MainActivity main = logIn("S1001", "student", STUDENT);
        RecyclerView list = open(main, R.id.nav_item_exams, R.id.exams_recycler_view);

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
        MainActivity main = logIn("S2001", "parent", FATHER);

        assertEquals("IT", text(row(open(main, R.id.nav_item_homework, R.id.homework_recycler_view), 1), R.id.item_homework_subject));
        assertEquals("IT", text(row(open(main, R.id.nav_item_exams, R.id.exams_recycler_view), 1), R.id.item_exam_subject));
    }

    private static RecyclerView open(MainActivity main, int section, int listId) throws Exception {
        openSection(main, section);
        final RecyclerView list = (RecyclerView) main.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static Activity details(MainActivity main) {
        return Robolectric.buildActivity(ItemDetailsActivity.class, started(main, ItemDetailsActivity.class)).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
