/*
 * Checks the dashboard against a stub server whose data gives S1001 a birthday today, so a
 * birthday card appears. Each test logs in and waits for the marks card fragment, then lays the
 * window out. Cards are read as child fragments of the dashboard fragment. Row taps and "more"
 * taps are followed by capturing the intent they started and building the target screen from it.
 * Pull to refresh is simulated with touch events plus a direct call to the layout's private
 * listener; it is used online and with the server stopped, to show the offline copy gives the same
 * absence date. One test pushes the activity's saved state through a Parcel and rebuilds the
 * screen from it.
 */
package ba.bosnasema.smartschool;

import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;

import ba.bosnasema.smartschool.app.activity.DashboardCardMoreActivity;
import ba.bosnasema.smartschool.app.activity.ItemDetailsActivity;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.app.fragment.AbsencesFragment;
import ba.bosnasema.smartschool.app.fragment.BirthdayCard;
import ba.bosnasema.smartschool.app.fragment.ExamsFragment;
import ba.bosnasema.smartschool.app.fragment.HomeworkFragment;
import ba.bosnasema.smartschool.app.fragment.MarksFragment;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.stubserver.SmartSchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DashboardTest extends AppTestCase {

    /** Hides the base's server: S1001 of this data copy was born on today's date, in 2012. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The default data is parsed whole, so that only one field changes and the rest of the
        // data stays as the other test classes see it.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(
                Paths.get(SmartSchoolServer.DEFAULT_DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        // Calendar.getInstance keeps today's month, day and time of day; only the year is set, so
        // the birthday matches today whenever the suite runs.
        Calendar birth = Calendar.getInstance();
        birth.set(Calendar.YEAR, 2012);
        data.getAsJsonObject("students").getAsJsonObject("S1001").getAsJsonObject("info")
                .addProperty("birth_date", birth.getTimeInMillis() / 1000);
        Path file = Files.createTempFile("data", ".json");
        // The temporary copy is removed when the JVM exits.
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        // The URL properties are read back from the started instance, so the app reaches this
        // server and not a fixed port.
        sServer = new SmartSchoolServer(file.toString()).start(0);
        System.setProperty("smartschool.api.url", sServer.apiUrl());
        System.setProperty("smartschool.ssn.url", sServer.ssnUrl());
    }

    @Test
    public void dashboardShowsServerData() throws Exception {
        // openDashboard returns only when the cards exist and their rows are laid out, so the
        // counts below read bound lists.
        MainActivity main = openDashboard();

        // The counts are those of the stub data: three news pages, one announcement, four marks,
        // two absence days, two homework items and two exams.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.dashboard_news)).getAdapter().getCount());
        ViewGroup announcements = (ViewGroup) main.findViewById(R.id.dashboard_announcements_container);
        assertEquals(1, announcements.getChildCount());
        assertEquals("Field trip", ((TextView) announcements.findViewById(R.id.announcement_title)).getText().toString());
        // This holds because startServer moved S1001's birth date to today.
        assertTrue(card(main, R.id.dashboard_birthday_card_container) instanceof BirthdayCard);
        assertEquals(4, count(main, R.id.dashboard_marks_recycler));
        assertEquals(2, count(main, R.id.dashboard_absences_recycler));
        assertEquals(2, count(main, R.id.dashboard_homework_recycler));
        assertEquals(2, count(main, R.id.dashboard_exams_recycler));
    }

    @Test
    public void pullToRefreshFetchesAgainWithoutDismissedAnnouncement() throws Exception {
        // The marks card is taken before the refresh so that its replacement can be recognised
        // afterwards.
        MainActivity main = openDashboard();
        ViewGroup announcements = (ViewGroup) main.findViewById(R.id.dashboard_announcements_container);
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) main.findViewById(R.id.dashboard_swipe_refresh);
        Fragment marksCard = card(main, R.id.dashboard_marks_card_container);

        // Dismissing first and refreshing after checks that the dismissal survives a new fetch,
        // and not only that the view was hidden.
        announcements.findViewById(R.id.announcement_dismiss).performClick();
        pullToRefresh(swipeRefresh);

        // A refresh replaces the card fragments, so a different marks card instance marks the end
        // of the refresh; only then are the announcement count and the refreshing state checked.
        waitFor(() -> card(main, R.id.dashboard_marks_card_container) != marksCard);
        assertEquals(0, announcements.getChildCount());
        assertFalse(swipeRefresh.isRefreshing());
    }

    @Test
    public void cardItemsOpenTheirDetails() throws Exception {
        MainActivity main = openDashboard();

        assertEquals("Bosnian language", detailsOfRow(main, main.findViewById(R.id.dashboard_marks_recycler), R.id.item_details_subject));
        assertEquals("Essay: winter holidays", detailsOfRow(main, main.findViewById(R.id.dashboard_homework_recycler), R.id.item_details_description));
        assertEquals("Fractions and decimals", detailsOfRow(main, main.findViewById(R.id.dashboard_exams_recycler), R.id.item_details_description));

        // The absence is read from the first lesson of the first day; its type is "Unexcused".
        ItemDetailsActivity absence = absenceDetails(main);
        assertEquals("Unexcused", text(absence, R.id.item_details_type));
        // The day's absence as the Absences section shows it, online and from the offline copy.
        String date = Utils.getTimeString(1796860800 * 1000L, false, false);
        assertEquals(date, text(absence, R.id.item_details_date));
        // Waiting until the database holds the exams makes sure the offline copy is written before
        // the server is stopped.
        waitFor(() -> !DatabaseManager.getDashboard().getExams().isEmpty());
        int port = sServer.port();
        // With the server down, the refresh below can only fill the cards from the stored copy.
        sServer.stop();
        try {
            Fragment marksCard = card(main, R.id.dashboard_marks_card_container);
            pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.dashboard_swipe_refresh));
            waitFor(() -> card(main, R.id.dashboard_marks_card_container) != marksCard);
            // Laying out binds the new cards' rows, so absenceDetails finds children to tap.
            layOut(main.getWindow().getDecorView());
            assertEquals(date, text(absenceDetails(main), R.id.item_details_date));
        } finally {
            // The server is restarted on the same port because the URL system properties still
            // name that port.
            sServer.start(port);
        }
    }

    /** The screen is destroyed and restored from its saved state, as after the process was killed. */
    @Test
    public void restoredDashboardKeepsNewsAndAbsenceDates() throws Exception {
        openDashboard();
        // A fresh MainActivity is set up after openDashboard's login and is waited on until its
        // marks card exists, so its state holds loaded data when saved.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> card(controller.get(), R.id.dashboard_marks_card_container) != null);
        Bundle state = new Bundle();
        // The state is saved before the teardown, in the same order the framework uses before a
        // process is killed.
        controller.saveInstanceState(state).pause().stop().destroy();
        // Writing the Bundle to a Parcel and reading it back makes everything in it go through
        // marshalling, as it would across a process restart, instead of keeping in-memory objects.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // MainActivity's class loader lets the app's own Parcelable types be read back out of the
        // Parcel.
        MainActivity main = Robolectric.buildActivity(MainActivity.class)
                .setup(parcel.readBundle(MainActivity.class.getClassLoader())).get();
        // The Parcel is recycled only after the Bundle has been read from it.
        parcel.recycle();
        waitFor(() -> card(main, R.id.dashboard_absences_card_container) != null);
        layOut(main.getWindow().getDecorView());

        // The news pages and the absence date must come back from the restored state with the same
        // values as before.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.dashboard_news)).getAdapter().getCount());
        assertEquals(Utils.getTimeString(1796860800 * 1000L, false, false), text(absenceDetails(main), R.id.item_details_date));
    }

    @Test
    public void cardMoreOpensFullList() throws Exception {
        MainActivity main = openDashboard();

        // Each card's "more" must open the list fragment of its own section.
        assertTrue(more(main, R.id.dashboard_marks_card_container) instanceof MarksFragment);
        assertTrue(more(main, R.id.dashboard_absences_card_container) instanceof AbsencesFragment);
        assertTrue(more(main, R.id.dashboard_homework_card_container) instanceof HomeworkFragment);
        assertTrue(more(main, R.id.dashboard_exams_card_container) instanceof ExamsFragment);
    }

    /**
     * Returns only after the marks card exists and the window is laid out, so the card lists have
     * bound rows.
     */
    private static MainActivity openDashboard() throws Exception {
        MainActivity main = logIn("S1001", "student", STUDENT);
        waitFor(() -> card(main, R.id.dashboard_marks_card_container) != null);
        layOut(main.getWindow().getDecorView());
        return main;
    }

    /**
     * Cards are child fragments of the fragment in fragment_container; this gives null until a
     * container has its fragment, which the tests' waits rely on.
     */
    private static Fragment card(MainActivity main, int containerId) {
        Fragment dashboard = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return dashboard.getChildFragmentManager().findFragmentById(containerId);
    }

    private static int count(MainActivity main, int listId) {
        return ((RecyclerView) main.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Taps the list's first row and returns the text of the view it opens in ItemDetailsActivity. */
    private static String detailsOfRow(MainActivity main, RecyclerView list, int viewId) {
        return text(details(main, list), viewId);
    }

    /** Taps the list's first row and returns the ItemDetailsActivity it opens. */
    private static ItemDetailsActivity details(MainActivity main, RecyclerView list) {
        // Always taps the first child, so the list must already be laid out.
        list.getChildAt(0).performClick();
        return Robolectric.buildActivity(ItemDetailsActivity.class,
                delivered(started(main, ItemDetailsActivity.class))).setup().get();
    }

    /** Expands the absences card's first day, taps its first lesson and returns the details it opens. */
    private static ItemDetailsActivity absenceDetails(MainActivity main) {
        RecyclerView days = (RecyclerView) main.findViewById(R.id.dashboard_absences_recycler);
        // Tapping a day expands it; the layout that follows creates the rows of the day's nested
        // lessons list.
        days.getChildAt(0).performClick();
        layOut(main.getWindow().getDecorView());
        RecyclerView lessons = (RecyclerView) days.getChildAt(0).findViewById(R.id.item_absence_dashboard_lessons_recycler);
        return details(main, lessons);
    }

    private static String text(ItemDetailsActivity details, int viewId) {
        return ((TextView) details.findViewById(viewId)).getText().toString();
    }

    /** Taps the card's "more" and returns the list screen DashboardCardMoreActivity shows. */
    private static Fragment more(MainActivity main, int containerId) {
        // Each card has its own "more" view, so the search starts at the card's container.
        main.findViewById(containerId).findViewById(R.id.dashboard_more).performClick();
        DashboardCardMoreActivity more = Robolectric.buildActivity(DashboardCardMoreActivity.class,
                started(main, DashboardCardMoreActivity.class)).setup().get();
        // The screen shows the section's list in its own fragment_container.
        return more.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * A finger dragged down the screen and lifted. The layout calls its listener when the spinner's
     * animation ends in a drawn frame, which Robolectric doesn't draw: the test calls it then.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        long time = SystemClock.uptimeMillis();
        // The touch points are down at y 10, moves to 60 and 400, and up at 410, 20 ms apart at x
        // 100: a 400 px drag downward.
        int[] ys = {10, 60, 400, 410};
        for (int i = 0; i < ys.length; i++) {
            // The first event is DOWN, the last is UP and the ones between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, 100, ys[i], 0));
        }
        // The gesture alone must start refreshing; if it did not, the drag was not taken as a
        // pull.
        assertTrue(layout.isRefreshing());
        // The listener is read from the support library's private field, so this depends on that
        // field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
