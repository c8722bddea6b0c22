/*
 * Checks what the app does at start. With nothing stored, the launcher finishes itself and opens
 * the login screen. With stored credentials it shows the main screen and logs in again to get a
 * session token. An invalid login form is refused with field errors or a toast. Every test here
 * talks to the server that AppTestCase starts for the class.
 */
package ba.bosnasema.smartschool;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ba.bosnasema.smartschool.app.activity.LoginActivity;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.app.fragment.DashboardFragment;
import ba.bosnasema.smartschool.dataprovider.CredentialsProvider;
import ba.bosnasema.smartschool.dataprovider.api.error.UnauthorizedException;
import ba.bosnasema.smartschool.models.UserType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsLoginFormWhenLoggedOut() {
        // The launcher must finish, and the intent it started must name LoginActivity, which
        // started() asserts.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(launcher.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(launcher, LoginActivity.class)).setup().get();
        assertNotNull(login.findViewById(R.id.login_username));
    }

    @Test
    public void launcherShowsMainScreenWithStoredCredentials() throws Exception {
        // Username, password and user type are stored, but no session token, so the launcher stays
        // open with the main screen.
        CredentialsProvider.saveUsername("S1001");
        CredentialsProvider.savePassword("student");
        CredentialsProvider.saveUserType(UserType.STUDENT);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(!main.isFinishing());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertNotNull(main.findViewById(R.id.navigation_drawer));
        // The drawer opens by itself on the first start, to teach it.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
        // No session token was stored: the dashboard's fetch is refused and the app logs in again.
        waitFor(() -> CredentialsProvider.getSessionToken() != null && !UnauthorizedException.isAuthenticating());
    }

    @Test
    public void loginFormRefusesEmptyFields() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A blank username and an empty password both get a field error. The progress bar stays
        // hidden and no toast appears, so the form is refused without starting a login.
        fillLoginForm(login, " ", "", STUDENT);
        login.findViewById(R.id.login_login).performClick();

        assertNotNull(((EditText) login.findViewById(R.id.login_username)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.login_password)).getError());
        assertEquals(View.GONE, login.findViewById(R.id.login_progress_bar).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        // The fields are valid, but user type 0 is the spinner's first entry, which the form
        // treats as no type chosen. A toast says so, and the login button stays enabled for
        // another try.
        fillLoginForm(login, "S1001", "student", 0);
        login.findViewById(R.id.login_login).performClick();

        assertEquals(login.getString(R.string.error_no_user_type_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.login_login).isEnabled());
    }
}
