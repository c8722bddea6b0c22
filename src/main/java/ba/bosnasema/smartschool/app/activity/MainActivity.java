/*
 * Checks stored credentials first, then builds the toolbar and hands both drawers to
 * DrawerController. Drawer picks come back through onNavigationDrawerItemSelected, which swaps the
 * content fragment and sets the title and toolbar shadow. The EXTRA_ACTION extra is checked both
 * at creation and on each new intent, to open the notifications drawer. The section on screen
 * registers itself to hear sibling changes. Back closes an open drawer before leaving the
 * activity.
 */
package ba.bosnasema.smartschool.app.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.DrawerController;
import ba.bosnasema.smartschool.app.fragment.AbsencesFragment;
import ba.bosnasema.smartschool.app.fragment.CriterionFragment;
import ba.bosnasema.smartschool.app.fragment.DashboardFragment;
import ba.bosnasema.smartschool.app.fragment.ExamsFragment;
import ba.bosnasema.smartschool.app.fragment.ExtraLessonsFragment;
import ba.bosnasema.smartschool.app.fragment.FinancesFragment;
import ba.bosnasema.smartschool.app.fragment.HomeworkFragment;
import ba.bosnasema.smartschool.app.fragment.MarksFragment;
import ba.bosnasema.smartschool.app.fragment.MessagesFragment;
import ba.bosnasema.smartschool.app.fragment.NotificationsDrawerFragment;
import ba.bosnasema.smartschool.app.fragment.ShopFragment;
import ba.bosnasema.smartschool.app.fragment.TimetableFragment;
import ba.bosnasema.smartschool.common.widget.SecondaryTitleToolbar;
import ba.bosnasema.smartschool.dataprovider.CredentialsProvider;
import ba.bosnasema.smartschool.models.Sibling;
import ba.bosnasema.smartschool.widget.SiblingChangedListener;

/**
 * The launcher. Sends a logged-out user to {@link LoginActivity}; otherwise shows the section picked
 * in the navigation drawer (the dashboard first) with the drawers run by {@link DrawerController}.
 */
public class MainActivity extends AppCompatActivity implements DrawerController.NavigationDrawerCallbacks,
        NotificationsDrawerFragment.NotificationDrawerCallbacks, SecondaryTitleToolbarActivity, ToolbarActivity {

    /**
     * A caller puts ACTION_OPEN_NOTIFICATIONS under this key to have the notifications drawer
     * opened; any other value, or no extra at all, does nothing.
     */
    public static final String EXTRA_ACTION = "action";
    public static final String ACTION_OPEN_NOTIFICATIONS = "open_notifications";

    private DrawerController mDrawerController;
    private SecondaryTitleToolbar mToolbar;
    private View mToolbarShadow;
    private SiblingChangedListener mSiblingChangedListener;

    //region Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so a logged-out user never sees the main layout; the
        // return skips all the setup below.
        if (!CredentialsProvider.isAuthenticated()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        mToolbar = (SecondaryTitleToolbar) findViewById(R.id.toolbar);
        mToolbarShadow = findViewById(R.id.toolbar_shadow);
        setSupportActionBar(mToolbar);
        // The drawer arrow is built with the action bar's themed context so it takes the toolbar's
        // colours. A click opens the navigation drawer rather than acting as Up.
        mToolbar.setNavigationIcon(new DrawerArrowDrawable(getSupportActionBar().getThemedContext()));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerController.openNavigationDrawer();
            }
        });

        // The click listener above reads mDrawerController only when clicked, so the controller
        // may be created after the listener is attached.
        mDrawerController = DrawerController.init(this, this);

        // Only on first creation: checks the dashboard item and selects it through the same
        // callback the drawer uses. After recreation, the fragment manager restores the section
        // that was showing.
        if (savedInstanceState == null) {
            MenuItem dashboard = mDrawerController.getNavigationView().getMenu().findItem(R.id.nav_item_dashboard);
            dashboard.setChecked(true);
            onNavigationDrawerItemSelected(dashboard);
        }

        // Runs after the controller exists, because opening the notifications drawer goes through
        // it.
        handleAction(getIntent());
    }

    /**
     * Handles an intent that reaches the running activity instead of creating a new one, so the
     * notifications action works then too.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleAction(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerController.onConfigurationChanged();
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open navigation drawer is closed first, then the notifications drawer.
        // Only with both closed does back reach the default handling.
        if (mDrawerController.isNavigationDrawerOpen()) {
            mDrawerController.closeNavigationDrawer();
        } else if (mDrawerController.isNotificationDrawerOpen()) {
            mDrawerController.closeNotificationsDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Null when the activity finished early for the login screen.
        if (mDrawerController != null) {
            mDrawerController.deinit();
        }
        super.onDestroy();
    }
    //endregion

    //region Public Methods
    /**
     * Only one listener is kept: the section on screen.
     */
    public void setSiblingChangedListener(SiblingChangedListener listener) {
        mSiblingChangedListener = listener;
    }

    /**
     * With no listener set, the change is dropped.
     */
    public void onSiblingsChanged(Sibling sibling) {
        if (mSiblingChangedListener != null) {
            mSiblingChangedListener.onSiblingChanged(sibling);
        }
    }

    /**
     * Passes the tapped card's item id under ARG_ITEM_ID.
     */
    public void openCardMoreActivity(int itemId) {
        startActivity(new Intent(this, DashboardCardMoreActivity.class).putExtra(DashboardCardMoreActivity.ARG_ITEM_ID, itemId));
    }

    @Override
    public SecondaryTitleToolbar getSecondaryTitleToolbar() {
        return mToolbar;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }
    //endregion

    //region Callbacks
    @Override
    public boolean onNavigationDrawerItemSelected(MenuItem item) {
        Fragment fragment;
        // Sections with a spinner strip under the toolbar draw their own shadow below it.
        boolean showToolbarShadow = false;
        // Each section item builds a fresh fragment. Dashboard, homework, exams, timetable, shop
        // and messages show the toolbar shadow; the rest hide it.
        switch (item.getItemId()) {
            case R.id.nav_item_dashboard:
                fragment = new DashboardFragment();
                showToolbarShadow = true;
                break;
            case R.id.nav_item_marks:
                fragment = new MarksFragment();
                break;
            case R.id.nav_item_absences:
                fragment = new AbsencesFragment();
                break;
            case R.id.nav_item_criterion:
                fragment = new CriterionFragment();
                break;
            case R.id.nav_item_homework:
                fragment = new HomeworkFragment();
                showToolbarShadow = true;
                break;
            case R.id.nav_item_exams:
                fragment = new ExamsFragment();
                showToolbarShadow = true;
                break;
            case R.id.nav_item_timetable:
                fragment = new TimetableFragment();
                showToolbarShadow = true;
                break;
            case R.id.nav_item_extra_lessons:
                fragment = new ExtraLessonsFragment();
                break;
            case R.id.nav_item_finances:
                fragment = new FinancesFragment();
                break;
            case R.id.nav_item_shop:
                fragment = new ShopFragment();
                showToolbarShadow = true;
                break;
            case R.id.nav_item_messages:
                fragment = new MessagesFragment();
                showToolbarShadow = true;
                break;
            case R.id.nav_item_logout:
                // Logout opens a dialog and returns false, so title, shadow and the current
                // fragment stay as they were.
                mDrawerController.showLogoutDialog();
                return false;
            // Unknown ids likewise leave the screen untouched.
            default:
                return false;
        }

        setTitle(item.getTitle());
        mToolbarShadow.setVisibility(showToolbarShadow ? View.VISIBLE : View.GONE);
        // replace removes the previous section's fragment from fragment_container. The transaction
        // is not put on the back stack, so back does not return to the earlier section.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        return true;
    }

    @Override
    public void onNotificationDrawerClosed() {
    }
    //endregion

    private void handleAction(Intent intent) {
        // The constant is the receiver of equals, so a missing extra (null) just matches nothing.
        if (ACTION_OPEN_NOTIFICATIONS.equals(intent.getStringExtra(EXTRA_ACTION))) {
            mDrawerController.openNotificationsDrawer();
        }
    }
}
