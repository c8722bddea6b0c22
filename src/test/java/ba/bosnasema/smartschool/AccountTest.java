/*
 * Tests login, logout, sibling swapping, session renewal, limited accounts and an offline restart,
 * each through activities Robolectric builds against the stub server. The base-class helpers log
 * in through the real login screen and run the main looper until a condition holds, so each
 * asynchronous step is polled rather than timed. Server state such as live sessions, the current
 * student and registered devices is read back through sServer to check that client actions reached
 * it. Some tests also change that state, by expiring sessions or cutting off the server, to drive
 * the app into its recovery paths.
 */
package ba.bosnasema.smartschool;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import ba.bosnasema.smartschool.app.activity.LoginActivity;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.common.app.activity.LimitedAccessActivity;
import ba.bosnasema.smartschool.content.receiver.SmartSchoolAction;
import ba.bosnasema.smartschool.dataprovider.CredentialsProvider;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolSsnApi;
import ba.bosnasema.smartschool.dataprovider.api.error.UnauthorizedException;
import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import tr.xip.accountswitcher.AccountSwitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

    @Test
    public void studentLogsInAndSeesTheModules() throws Exception {
        // The new session token must be live on the server, and the student sees the marks and
        // finances items.
        MainActivity main = logIn("S1001", "student", STUDENT);

        assertTrue(sServer.isLiveSession(CredentialsProvider.getSessionToken()));
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigation_drawer);
        assertTrue(nav.getMenu().findItem(R.id.nav_item_marks).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.nav_item_finances).isVisible());
        AccountSwitcher switcher = switcher(main);
        // The switcher fills its accounts asynchronously, so the count is polled; a student has
        // only one.
        waitFor(() -> switcher.getAccounts().size() == 1);
    }

    @Test
    public void parentLogsInAndSeesTheChildren() throws Exception {
        // The parent logs in with the code of one child, and the server starts the session on that
        // student.
        MainActivity main = logIn("S2001", "parent", FATHER);

        assertEquals("S2001", sServer.currentStudent(CredentialsProvider.getSessionToken()));
        AccountSwitcher switcher = switcher(main);
        // Two accounts, but the sibling rows list only students other than the current one, so
        // S2002 has a row and S2001 has none.
        waitFor(() -> switcher.getAccounts().size() == 2);
        assertNotNull(siblingRow(switcher, "S2002"));
        assertNull(siblingRow(switcher, "S2001"));
    }

    @Test
    public void wrongPasswordOrEmptyAnswerShowsErrorAndKeepsForm() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login screen is built from the intent the launcher started, and started asserts that
        // the launcher did start it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(launcher, LoginActivity.class)).setup().get();

        fillLoginForm(login, "S1001", "wrong", STUDENT);
        login.findViewById(R.id.login_login).performClick();
        // The button is enabled again once the attempt ends, so polling it waits for the server's
        // answer.
        waitFor(() -> login.findViewById(R.id.login_login).isEnabled());

        // The toast joins the app's own error string with the message the server sent back.
        assertEquals(login.getString(R.string.error_signing_in) + " Wrong code, password or user type",
                ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("wrong", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
        assertFalse(CredentialsProvider.isAuthenticated());

        // A login answered with an empty body gives the form back too
        login.onLoginPreExecute();
        // Calls the callbacks directly, as a fetch that succeeded with a null body and response
        // would, and expects the form to be usable again.
        login.onLoginFetchSucceed(null, null);
        assertTrue(login.findViewById(R.id.login_login).isEnabled());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logoutEndsSessionAndUnregistersDevice() throws Exception {
        MainActivity main = logIn("S1001", "student", STUDENT);
        // A push token refresh makes the app register a device with the server; the stored id
        // stays 0 until that finishes, so it is polled before being read.
        refreshPushToken();
        waitFor(() -> SmartSchoolSsnApi.getGcmDeviceId() != 0);
        long deviceId = SmartSchoolSsnApi.getGcmDeviceId();
        String token = CredentialsProvider.getSessionToken();

        openSection(main, R.id.nav_item_logout);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Logout asks for confirmation; pressing the positive button of the latest dialog confirms
        // it.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // Asserts that the main screen went on to the login screen.
        started(main, LoginActivity.class);
        assertFalse(CredentialsProvider.isAuthenticated());
        assertNull(CredentialsProvider.getSessionToken());
        // The server side ends asynchronously, so both the old session and the device's active
        // flag are polled until they are off.
        waitFor(() -> !sServer.isLiveSession(token) && !device(deviceId).get("active").getAsBoolean());
    }

    @Test
    public void switchingSiblingSwapsOnServerAndFailedSwapReverts() throws Exception {
        MainActivity main = logIn("S2001", "parent", FATHER);
        AccountSwitcher switcher = switcher(main);
        waitFor(() -> switcher.getAccounts().size() == 2);
        String token = CredentialsProvider.getSessionToken();
        // Both students share the periods: cleared here to see the swap store them again.
        DatabaseManager.savePeriods(new ArrayList<String>());

        // The switcher's first child is tapped before the row, as a user opens it; siblingRow
        // reads the rows from its second child.
        switcher.getChildAt(0).performClick();
        siblingRow(switcher, "S2002").performClick();
        waitFor(() -> "S2002".equals(CredentialsProvider.getCurrentUserCode()));

        // The swap yields a new token whose server session is on S2002, stores the two shared
        // periods again, and gives S2001 a row now that it is no longer current.
        assertNotEquals(token, CredentialsProvider.getSessionToken());
        assertEquals("S2002", sServer.currentStudent(CredentialsProvider.getSessionToken()));
        assertEquals(2, DatabaseManager.getPeriods().size());
        assertNotNull(siblingRow(switcher, "S2001"));

        // The session expires: the swap back fails and the switcher shows S2002 again.
        sServer.expireSessions();
        // The switcher is polled until S2001 is listed as a sibling again, while S2002 stays the
        // current user.
        siblingRow(switcher, "S2001").performClick();
        waitFor(() -> siblingRow(switcher, "S2001") != null);

        assertEquals(main.getString(R.string.error_couldnt_swap_users), ShadowToast.getTextOfLatestToast());
        assertEquals("S2002", CredentialsProvider.getCurrentUserCode());
        // The 401 also logged in again and swapped back to the current student.
        waitFor(() -> "S2002".equals(sServer.currentStudent(CredentialsProvider.getSessionToken())));
    }

    @Test
    public void expiredSessionLogsInAgainAndScreenReloads() throws Exception {
        MainActivity main = logIn("S1001", "student", STUDENT);
        String token = CredentialsProvider.getSessionToken();
        // Expiring all sessions makes the next fetch fail as unauthorized, which should make the
        // app log in again with its stored credentials.
        sServer.expireSessions();

        // A re-login that fails (the password was changed meanwhile) must not block the next one.
        CredentialsProvider.savePassword("changed");
        // With the stored password wrong, the renewed login fails and the exams flipper ends on
        // its error view.
        View failed = openSection(main, R.id.nav_item_exams).getView();
        ViewFlipper flipper = (ViewFlipper) failed.findViewById(R.id.exams_view_flipper);
        // Waiting for isAuthenticating to turn false as well makes sure the failed attempt is over
        // before the right password is stored again.
        waitFor(() -> flipper.getCurrentView().getId() == R.id.exams_error_view && !UnauthorizedException.isAuthenticating());
        CredentialsProvider.savePassword("student");

        // Reopening the section must now start a login that succeeds, since the earlier failure
        // left nothing blocking it.
        showsExams(main);

        assertTrue(sServer.isLiveSession(CredentialsProvider.getSessionToken()));
        assertNotEquals(token, CredentialsProvider.getSessionToken());
        // Robolectric records every broadcast sent through the application on its shadow, so the
        // renewed login must have sent REAUTHENTICATED.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> SmartSchoolAction.REAUTHENTICATED.equals(intent.getAction())));
    }

    @Test
    public void limitedAccountSeesServerMessage() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(launcher, LoginActivity.class)).setup().get();
        // Cleared so the null check below sees only toasts raised by this login.
        ShadowToast.reset();

        fillLoginForm(login, "S3001", "limited", STUDENT);
        login.findViewById(R.id.login_login).performClick();
        waitFor(() -> login.findViewById(R.id.login_login).isEnabled());

        // The next started activity is read from the application's shadow, and the limited-access
        // screen is built from that intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<LimitedAccessActivity> limited = Robolectric.buildActivity(LimitedAccessActivity.class, intent).setup();
        assertEquals("This account has limited access. Please contact the school office.",
                ((TextView) limited.get().findViewById(R.id.limited_access_description)).getText().toString());
        // The server's message is shown on the limited-access screen, and the login raised no
        // toast alongside it.
        assertNull(ShadowToast.getLatestToast());
        limited.destroy();
    }

    @Test
    public void cachedDataIsFoundAfterRestartOffline() throws Exception {
        openSection(logIn("S1001", "student", STUDENT), R.id.nav_item_exams);
        // Waits until the exams are stored in the database, since the offline restart has only
        // that copy to read.
        waitFor(() -> DatabaseManager.getExams() != null);

        // The process starts again with the server out of reach.
        System.setProperty("smartschool.api.url", "http://127.0.0.1:1/egrade/v2");
        // Nothing is expected to answer on port 1 of the loopback address, so every request of the
        // restarted app should fail.
        try {
            // Tearing the application down and creating it again lets it read the API URL anew, as
            // a new process would.
            RuntimeEnvironment.getApplication().onTerminate();
            RuntimeEnvironment.getApplication().onCreate();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            showsExams(main);
        } finally {
            // Restored in finally, so later tests in the class reach the stub server even if this
            // one fails.
            System.setProperty("smartschool.api.url", sServer.apiUrl());
        }
    }

    /** Opens the exams section and waits until it lists the student's two exams. */
    private static void showsExams(MainActivity main) throws Exception {
        View exams = openSection(main, R.id.nav_item_exams).getView();
        ViewFlipper flipper = (ViewFlipper) exams.findViewById(R.id.exams_view_flipper);
        RecyclerView list = (RecyclerView) exams.findViewById(R.id.exams_recycler_view);
        // The student S1001 has two exams on the stub server, and the list must be the flipper's
        // shown child, not just filled.
        waitFor(() -> flipper.getCurrentView() == list && list.getAdapter().getItemCount() == 2);
    }
}
