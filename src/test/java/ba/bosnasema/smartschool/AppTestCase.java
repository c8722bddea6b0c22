package ba.bosnasema.smartschool;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import java.util.concurrent.Callable;

import ba.bosnasema.smartschool.app.activity.LoginActivity;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.app.service.MyFirebaseInstanceIDService;
import ba.bosnasema.smartschool.dataprovider.CredentialsProvider;
import ba.bosnasema.smartschool.stubserver.SmartSchoolServer;
import tr.xip.accountswitcher.AccountSwitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server replacement on a free port for each test class and points the app at it before
 * the application starts. The app runs as on a device, from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final int STUDENT = 1;
    public static final int FATHER = 2;

    protected static SmartSchoolServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new SmartSchoolServer().start(0);
        System.setProperty("smartschool.api.url", sServer.apiUrl());
        System.setProperty("smartschool.ssn.url", sServer.ssnUrl());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** Runs the main looper, where Retrofit posts its callbacks, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        fail("Timed out");
    }

    /** The intent of the activity that {@code activity} started last, checked against its class. */
    public static Intent started(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the launcher, logs in through the login screen and returns the main screen it opens. */
    public static MainActivity logIn(String username, String password, int userType) throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(launcher, LoginActivity.class)).setup().get();
        fillLoginForm(login, username, password, userType);
        login.findViewById(R.id.login_login).performClick();
        waitFor(() -> login.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, started(login, MainActivity.class)).setup().get();
    }

    /** Picks a drawer item as a tap would and returns the section fragment it shows. */
    public static Fragment openSection(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static void fillLoginForm(LoginActivity login, String username, String password, int userType) {
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((Spinner) login.findViewById(R.id.login_user_type)).setSelection(userType);
    }

    /** The intent as another activity receives it from the system: its extras went through a Parcel. */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Delivers a push token refresh to the app, as Firebase does. */
    public static void refreshPushToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
    }

    /** The device the server registered under this id, or null. */
    public static JsonObject device(long deviceId) {
        for (JsonElement device : sServer.devices()) {
            if (device.getAsJsonObject().get("deviceId").getAsLong() == deviceId) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    /** Lays the view's window out, as a frame would. */
    public static void layOut(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The view of the list's row at position, after a layout. */
    public static View row(RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Lays the screen out, so its spinners report their selection, and runs the main looper until
     * the flipper shows its first child, the content, again after any fetch this started.
     */
    public static void waitForContent(final ViewFlipper flipper) throws Exception {
        layOut(flipper);
        waitFor(() -> flipper.getDisplayedChild() == 0);
    }

    /** Picks the spinner's entry with that text, as a user would, and waits for what it fetches. */
    public static void pick(Spinner spinner, String text, ViewFlipper flipper) throws Exception {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        waitForContent(flipper);
    }

    public static AccountSwitcher switcher(MainActivity main) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigation_drawer);
        return (AccountSwitcher) nav.getHeaderView(0).findViewById(R.id.navigation_drawer_sibling_switcher);
    }

    /** The switcher's row for this student; the list holds the students other than the current one. */
    public static View siblingRow(AccountSwitcher switcher, String code) {
        ViewGroup list = (ViewGroup) switcher.getChildAt(1);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, code, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the student in the drawer's switcher and waits until the swap is stored. */
    public static void switchSibling(MainActivity main, final String code) throws Exception {
        AccountSwitcher switcher = switcher(main);
        waitFor(() -> siblingRow(switcher, code) != null);
        siblingRow(switcher, code).performClick();
        waitFor(() -> code.equals(CredentialsProvider.getCurrentUserCode()));
    }

    /** Recreates the activity as a rotation does and returns the new one. */
    public static <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        return controller.recreate().get();
    }

    /** Opens the section and recreates the screen before the server can answer any fetch. */
    public static MainActivity openAndRotate(MainActivity main, int itemId) {
        synchronized (sServer) {
            openSection(main, itemId);
            return recreate(main);
        }
    }
}
