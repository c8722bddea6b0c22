/*
 * Robolectric tests of push handling. push hands FirebaseMessagingService an intent carrying a
 * "message" extra, as a Firebase messaging event does, then idles the main looper so the UI
 * catches up. The tests check the posted notification, the record in DatabaseManager and the
 * unseen list in MainActivity's notifications drawer. They also check the acknowledgment stored on
 * the fake server's device record, details, seen and delete in the drawer, and that a token
 * refresh registers a device only after login. openRow lays the window out before tapping, since
 * list rows exist only after a layout.
 */
package ba.bosnasema.smartschool;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.List;

import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.app.service.FirebaseMessagingService;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolSsnApi;
import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    @Test
    public void pushMessageIsShownStoredAcknowledgedAndOpensNotifications() throws Exception {
        MainActivity main = logIn("S1001", "student", STUDENT);
        refreshPushToken();
        // The device id is nonzero only once the server has answered the registration.
        waitFor(() -> SmartSchoolSsnApi.getGcmDeviceId() != 0);
        long deviceId = SmartSchoolSsnApi.getGcmDeviceId();

        // Its timestamp is the value later looked for in the device's acknowledged list.
        push("{\"timestamp\":1760000000,\"senderName\":\"Ms Begić\",\"message\":\"Bring your atlas\",\"type\":\"MESSAGE\"}");

        List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Ms Begić", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, DatabaseManager.getNotificationsBySeen(false).size());
        RecyclerView unseen = (RecyclerView) main.findViewById(R.id.notifications_recycler_view);
        assertEquals(1, unseen.getAdapter().getItemCount());
        // The acknowledgment is sent asynchronously, so the wait ends once the server's
        // acknowledged array holds this timestamp.
        waitFor(() -> device(deviceId).getAsJsonArray("acknowledged").contains(new JsonPrimitive(1760000000L)));

        // The notification's content intent, started as a MainActivity, must open the drawer on
        // the end side.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertTrue(((DrawerLayout) opened.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
    }

    @Test
    public void pushWithInvalidJsonOrNoMessageIsDropped() {
        // Truncated JSON and a null extra must both leave no notification and nothing stored.
        push("{\"timestamp\":1760000000,\"type\":\"MESS");
        push(null);

        assertTrue(notifications().getAllNotifications().isEmpty());
        assertTrue(DatabaseManager.getNotifications().isEmpty());
    }

    @Test
    public void notificationsDrawerShowsDetailsMarksSeenAndDeletes() throws Exception {
        MainActivity main = logIn("S1001", "student", STUDENT);
        push("{\"timestamp\":1760000000,\"senderName\":\"Ms Begić\",\"message\":\"Bring your atlas\",\"type\":\"MESSAGE\"}");
        push("{\"timestamp\":1760000100,\"senderName\":\"Mr Delić\",\"message\":\"Match on Friday\",\"type\":\"MESSAGE\"}");
        RecyclerView unseen = (RecyclerView) main.findViewById(R.id.notifications_recycler_view);
        RecyclerView seen = (RecyclerView) main.findViewById(R.id.notifications_seen_recycler_view);
        assertEquals(2, unseen.getAdapter().getItemCount());

        // Opening the first unseen row marks it seen, which leaves one unseen.
        String title = openRow(main, unseen);
        assertEquals(1, DatabaseManager.getNotificationsBySeen(false).size());
        // The drawer icon returns from the details to the list.
        main.findViewById(R.id.notifications_drawer_icon).performClick();
        // A tap on the seen row as it leaves the list, before the next layout, does nothing.
        unseen.getChildAt(0).performClick();
        // The tap on the row being removed is ignored, so the unseen count stays at one.
        assertEquals(1, unseen.getAdapter().getItemCount());

        // The seen list now holds only the notification opened above, so its details show the same
        // title.
        main.findViewById(R.id.notifications_drawer_previously_read).performClick();
        assertEquals(title, openRow(main, seen));
        // The delete runs on later looper tasks, so the looper is idled before counting.
        main.findViewById(R.id.notifications_drawer_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, seen.getAdapter().getItemCount());
        // The one left is the notification that was never opened.
        assertEquals(1, DatabaseManager.getNotifications().size());

        // Rotated while showing details: delete still deletes and goes back to the list.
        main.findViewById(R.id.notifications_drawer_icon).performClick();
        openRow(main, unseen);
        MainActivity rotated = recreate(main);
        rotated.findViewById(R.id.notifications_drawer_delete).performClick();
        // A second of looper time lets the rotated activity finish the delete and return to the
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, DatabaseManager.getNotifications().size());
        // The delete button is gone once the details are no longer shown.
        assertEquals(View.GONE, rotated.findViewById(R.id.notifications_drawer_delete).getVisibility());
    }

    @Test
    public void reboundRowOfAMessageWithoutSenderShowsNoOldTitle() throws Exception {
        MainActivity main = logIn("S1001", "student", STUDENT);
        push("{\"timestamp\":1760000000,\"senderName\":\"Ms Begić\",\"message\":\"Bring your atlas\",\"type\":\"MESSAGE\"}");
        RecyclerView unseen = (RecyclerView) main.findViewById(R.id.notifications_recycler_view);
        // The row view is kept to show later that it was rebound rather than replaced.
        View row = row(unseen, 0);

        // The newer message reloads the list, and the row's view shows it.
        push("{\"timestamp\":1760000100,\"message\":\"Match on Friday\",\"type\":\"MESSAGE\"}");

        assertEquals(row, row(unseen, 0));
        // The same view now at position 0 must show an empty title, not "Ms Begić" from its
        // earlier binding.
        assertEquals("", ((TextView) row.findViewById(R.id.item_notification_title)).getText().toString());
    }

    @Test
    public void tokenRefreshRegistersDeviceOnlyWhenLoggedIn() throws Exception {
        // Counted first to show that a refresh before login adds no device.
        int devices = sServer.devices().size();
        refreshPushToken();
        // Before login no registration id is stored and no device reaches the server.
        assertNull(SmartSchoolSsnApi.getGcmRegId());
        assertEquals(devices, sServer.devices().size());

        logIn("S1001", "student", STUDENT);
        refreshPushToken();
        waitFor(() -> SmartSchoolSsnApi.getGcmDeviceId() != 0);

        JsonObject device = device(SmartSchoolSsnApi.getGcmDeviceId());
        // The registered device carries the current Firebase token, the student's code and an
        // active flag.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("registrationId").getAsString());
        assertEquals("S1001", device.get("studentCode").getAsString());
        assertTrue(device.get("active").getAsBoolean());
    }

    /** Delivers a push message with this "message" data, as Firebase does. */
    private static void push(String message) {
        // A null message leaves the extra null, which the invalid-input test relies on.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message);
        // startCommand delivers the intent to the service as a start would.
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Lays the screen out, taps the list's first row and returns the title its details show. */
    private static String openRow(MainActivity main, RecyclerView list) {
        View root = main.getWindow().getDecorView();
        // Measures and lays out the decor view at 480 by 800 so the list has a holder at position
        // 0; without a layout findViewHolderForAdapterPosition gives null.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) main.findViewById(R.id.notification_details_title)).getText().toString();
    }
}
