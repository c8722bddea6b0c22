/*
 * Wires MainActivity's drawer layout: a navigation drawer whose menu items are shown according to
 * module names stored in the database, a notifications drawer run by NotificationsDrawerFragment,
 * and a sibling switcher in the navigation header. init builds the controller, runs setUp and
 * registers a reauthentication receiver that deinit must later unregister. After the switcher's
 * first layout, user info comes from the database or the API and fills the switcher with siblings
 * whose photos load asynchronously. Picking another sibling calls the swap API, stores the
 * returned session data and rebuilds the menu; two flags stop account-change callbacks caused by
 * the controller's own selections from starting a swap.
 */
package ba.bosnasema.smartschool.app;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.LoginActivity;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.app.fragment.NotificationsDrawerFragment;
import ba.bosnasema.smartschool.common.graphics.BitmapCircleTransform;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.content.receiver.ReauthenticationReceiver;
import ba.bosnasema.smartschool.dataprovider.CredentialsProvider;
import ba.bosnasema.smartschool.dataprovider.PreferencesProvider;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.UserInfoApiCallback;
import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Sibling;
import ba.bosnasema.smartschool.models.SwapResult;
import ba.bosnasema.smartschool.models.UserInfo;
import ba.bosnasema.smartschool.widget.DrawerListenerAdapter;
import ba.bosnasema.smartschool.widget.adapter.SiblingsListAdapter;
import ba.bosnasema.smartschool.widget.showcaseview.OnShowcaseEventListenerAdapter;
import ba.bosnasema.smartschool.widget.showcaseview.ViewBasedRadiusShowcaseDrawer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tr.xip.accountswitcher.Account;
import tr.xip.accountswitcher.AccountSwitcher;

/**
 * Controls the global navigation and notification drawer for {@link MainActivity}
 */
public class DrawerController extends DrawerListenerAdapter implements UserInfoApiCallback, AccountSwitcher.OnAccountChangeListener, AccountSwitcher.OnAccountsListToggleListener, ReauthenticationReceiver.ReauthenticationListener {
    private MainActivity mActivity;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private View mNotificationsView;
    private NotificationsDrawerFragment mNotificationsDrawerFragment;
    private AccountSwitcher mSiblingSwitcher;
    private View mSiblingSwitcherDivider;
    /**
     * Starts from the stored preference, becomes true on the first open of the navigation drawer,
     * and decides whether a later open shows the sibling switcher showcase instead.
     */
    private boolean mUserLearnedDrawer;
    private NavigationDrawerCallbacks mCallbacks;
    private ReauthenticationReceiver mReauthenticationReceiver;

    /**
     * Static, so it is shared by every controller instance and survives after the instance that
     * loaded it is gone; onConfigurationChanged rebuilds the switcher from it.
     */
    private static UserInfo mUserInfo;
    private List<Sibling> mSiblings;
    /**
     * Set just before fail() puts the old account back, so the onAccountChanged call that follows
     * returns without starting another swap.
     */
    private boolean mRevertingSiblingSelection;
    /**
     * Set when the saved current sibling is selected while loading and is not the last in the
     * list; the next onAccountChanged call clears it and returns without swapping.
     */
    private boolean mLoadingSavedSibling;

    //region Init
    private DrawerController() {

    }

    /**
     * The constructor is private, so this is the only way to get a controller; the result owns a
     * registered receiver and must be paired with deinit.
     */
    public static DrawerController init(MainActivity activity, NavigationDrawerCallbacks callbacks) {
        DrawerController controller = new DrawerController();
        controller.setUp(activity, callbacks);

        // Registered only after setUp, so onReauthenticated can rebuild the menu on a navigation
        // view that already exists.
        controller.mReauthenticationReceiver = new ReauthenticationReceiver(activity, controller).register();

        return controller;
    }

    /**
     * Unregisters the receiver created in init; calling it on a controller that did not come from
     * init would fail because the receiver field would be null.
     */
    public void deinit() {
        mReauthenticationReceiver.unregister();
    }

    private void setUp(MainActivity activity, NavigationDrawerCallbacks callbacks) {
        mActivity = activity;
        mCallbacks = callbacks;


        // Views are looked up by id in the activity, so setUp needs the activity's content view to
        // be set already.
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        mDrawerLayout.setStatusBarBackgroundColor(activity.getResources().getColor(R.color.apptheme_primary_dark));
        mDrawerLayout.setDrawerShadow(R.drawable.notifications_drawer_shadow, Gravity.END);
        mNavigationView = (NavigationView) activity.findViewById(R.id.navigation_drawer);

        mNotificationsDrawerFragment = (NotificationsDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.notifications_drawer);
        mNotificationsView = activity.findViewById(R.id.notifications_drawer_holder);

        // Read before the drawer listener is attached; teachDrawerIfNotLearned at the end of setUp
        // uses this value to open the drawer once for new users.
        mUserLearnedDrawer = PreferencesProvider.userLearnedNavigationDrawer();
        mNotificationsDrawerFragment.setUp(mNotificationsView, mDrawerLayout, activity);

        View headerView = mNavigationView.getHeaderView(0);

        mSiblingSwitcher = (AccountSwitcher) headerView.findViewById(R.id.navigation_drawer_sibling_switcher);
        mSiblingSwitcher.setListAdapter(new SiblingsListAdapter());
        mSiblingSwitcher.setOnAccountChangeListener(this);
        mSiblingSwitcher.setOnAccountsListToggleListener(this);

        mSiblingSwitcherDivider = headerView.findViewById(R.id.navigation_drawer_sibling_switcher_divider);
        // Builds the menu from the modules already stored before the item listener is attached, so
        // the first menu shown matches the saved module list.
        setUpDrawerMenuItems(activity);
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                boolean selectResult = selectItem(menuItem);
                if (selectResult) {
                    closeNavigationDrawer();
                }
                return selectResult;
            }
        });
        // Registers this class for drawer open and close events, which drive the learned flag, the
        // showcase, the accounts list and the notifications fragment.
        mDrawerLayout.setDrawerListener(this);

        // Cached user info for the current username, or null if none is stored; the layout
        // listener below chooses the database or the network based on it.
        mUserInfo = DatabaseManager.getUserInfo(CredentialsProvider.getUsername());

        // Waits for the switcher's first layout before filling it, and then removes itself so this
        // runs once per setUp.
        mSiblingSwitcher.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Cached info is passed with fromDb true; otherwise the API call reports back
                // through onUserInfoFetchEnd on this controller.
                if(mUserInfo != null) {
                    onUserInfoFetchSucceed(mUserInfo, true);
                } else {
                    SmartSchoolApi.getUserInfo(DrawerController.this);
                }

                mSiblingSwitcher.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        teachDrawerIfNotLearned();
    }

    /**
     * For a user who has never opened the navigation drawer, it is opened programmatically so they
     * see it.
     */
    private void teachDrawerIfNotLearned() {
        if (!mUserLearnedDrawer) {
            openNavigationDrawer();
        }
    }

    /**
     * Highlights the sibling switcher with a radius taken from its view, blocks touches outside
     * the showcase, and marks the switcher as learned in preferences when the showcase is hidden,
     * so onDrawerOpened stops showing it.
     */
    private void showcaseSiblingSwitcher() {
        new ShowcaseView.Builder(mActivity)
                .setShowcaseDrawer(new ViewBasedRadiusShowcaseDrawer(mActivity.getResources(), mSiblingSwitcher))
                .setTarget(new ViewTarget(mSiblingSwitcher))
                .setStyle(R.style.CustomShowcaseView)
                .setContentTitle(R.string.info_showcase_sibling_switcher_title)
                .setContentText(R.string.info_showcase_sibling_switcher_detail)
                .replaceEndButton(R.layout.view_showcase_button)
                .blockAllTouches()
                .setShowcaseEventListener(new OnShowcaseEventListenerAdapter() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        PreferencesProvider.setSiblingSwitcherLearned(true);
                    }
                }).build();
    }

    /**
     * Clearing and reinflating resets every item to the visibility in the menu resource, so
     * modules removed since the last call disappear again; an empty or missing module list leaves
     * that default menu.
     */
    private void setUpDrawerMenuItems(Context context) {
        List<String> modules = DatabaseManager.getModules();
        mNavigationView.getMenu().clear();
        mNavigationView.inflateMenu(R.menu.navigation_drawer);

        if (modules == null || modules.size() == 0 || mNavigationView == null) {
            return;
        }

        // Each known module name makes its matching item visible; unknown names and duplicates are
        // ignored, and the order of the list does not matter.
        for(String module : modules) {
            switch (module) {
                case "dashboard":
                    mNavigationView.getMenu().findItem(R.id.nav_item_dashboard).setVisible(true);
                    break;
                case "marks":
                    mNavigationView.getMenu().findItem(R.id.nav_item_marks).setVisible(true);
                    break;
                case "absences":
                    mNavigationView.getMenu().findItem(R.id.nav_item_absences).setVisible(true);
                    break;
                case "criterion":
                    mNavigationView.getMenu().findItem(R.id.nav_item_criterion).setVisible(true);
                    break;
                case "homework":
                    mNavigationView.getMenu().findItem(R.id.nav_item_homework).setVisible(true);
                    break;
                case "exams":
                    mNavigationView.getMenu().findItem(R.id.nav_item_exams).setVisible(true);
                    break;
                case "extralessons":
                    mNavigationView.getMenu().findItem(R.id.nav_item_extra_lessons).setVisible(true);
                    break;
                case "finances":
                    mNavigationView.getMenu().findItem(R.id.nav_item_finances).setVisible(true);
                    break;
                case "shop":
                    mNavigationView.getMenu().findItem(R.id.nav_item_shop).setVisible(true);
                    break;
                case "messages":
                    mNavigationView.getMenu().findItem(R.id.nav_item_messages).setVisible(true);
                    break;
            }
        }
    }
    //endregion

    //region Public Methods
    public NavigationView getNavigationView() {
        return mNavigationView;
    }

    public View getNotificationsView() {
        return mNotificationsView;
    }


    /**
     * Returns false when setUp has not found a layout; the open and close methods below use the
     * same null check.
     */
    public boolean isNavigationDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mNavigationView);
    }

    public boolean isNotificationDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mNotificationsView);
    }


    public void closeNavigationDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mNavigationView);
        }
    }

    public void openNavigationDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(mNavigationView);
        }
    }

    public void closeNotificationsDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mNotificationsView);
        }
    }

    public void openNotificationsDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(mNotificationsView);
        }
    }

    /**
     * @param item The selected item.
     * @return {@code true} if selection is valid. {@code false} otherwise.
     */
    private boolean selectItem(MenuItem item) {
        // With no callbacks set, every selection counts as valid, so the listener in setUp closes
        // the drawer after any item tap.
        return mCallbacks != null ? mCallbacks.onNavigationDrawerItemSelected(item) : true;
    }

    public void showLogoutDialog() {
        // Only the positive button has an action; choosing no just dismisses the dialog and
        // nothing else happens.
        new MaterialDialog.Builder(mActivity)
                .title(R.string.logout)
                .content(R.string.warning_logout)
                .positiveText(R.string.yes)
                .positiveColorRes(R.color.text_gray_dark)
                .negativeText(R.string.no)
                .negativeColorRes(R.color.text_gray_dark)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Credentials are cleared before the activity finishes and the login
                        // screen starts, so the new screen does not see the old session.
                        CredentialsProvider.logout();
                        mActivity.finish();
                        mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                }).show();
    }
    //endregion

    //region UserInfoApiCallback
    @Override
    public void onUserInfoFetchEnd(UserInfo userInfo, RetrofitError error, boolean fromDb) {
        // Non-null info is taken as success even if an error is also passed; null goes to the
        // failure handler.
        if (userInfo != null) {
            onUserInfoFetchSucceed(userInfo, fromDb);
        } else {
            onUserInfoFetchFail(error);
        }
    }

    /**
     * Rebuilds the switcher from the stored siblings plus the logged-in user, selects the saved
     * current sibling, and starts one photo request per sibling.
     */
    public void onUserInfoFetchSucceed(UserInfo userInfo, boolean fromDb) {
        if (userInfo != null) {
            mUserInfo = userInfo;

            // The list is taken from the database on each call, so a repeat call such as
            // onConfigurationChanged does not pile up duplicate entries from an earlier run.
            mSiblings = DatabaseManager.getSiblings();

            // Add the logged-in user to the sibling list
            if (userInfo.getCode().equals(CredentialsProvider.getUsername())) {
                // The logged-in user is appended last, after the stored siblings, and only when
                // the info's code matches the username.
                mSiblings.add(new Sibling(mUserInfo));
            }

            // The switcher's accounts are replaced completely rather than merged.
            mSiblingSwitcher.removeAllAccounts();
            mSiblingSwitcher.addAccounts(mSiblings);


            // Every sibling is compared with the saved current code; at most one matching sibling
            // is expected to be selected here.
            String currentSiblingCode = CredentialsProvider.getCurrentUserCode();
            for (final Sibling sibling : mSiblings) {

                if (sibling.getCode().equals(currentSiblingCode)) {
                    // For example, with three entries and the saved sibling at index 2, which
                    // equals size minus 1, the flag stays false; at index 0 or 1 it is set and the
                    // next change callback is ignored.
                    if (mSiblings.indexOf(sibling) != mSiblings.size() - 1) {
                        // Only indicate loading Sibling index if it's not the last in the list
                        mLoadingSavedSibling = true;
                    }
                    mSiblingSwitcher.setCurrentAccount(sibling);
                }

                // Runs for each sibling whether or not it is selected; callbacks can arrive in any
                // order and each ends by checking whether every photo is in place.
                SmartSchoolApi.getUserPhotoWithCallback(sibling.getCode(), new Callback<Bitmap>() {
                    @Override
                    public void success(Bitmap bitmap, Response response) {
                        // A null bitmap takes the same path as a network failure, so the sibling
                        // still gets default images.
                        if (bitmap == null) {
                            failure(null);
                        } else {
                            // The avatar is made from a mutable copy, so the circle transform does
                            // not touch the bitmap kept as the cover.
                            sibling.setAccountSwitcherAvatar(BitmapCircleTransform.transform(bitmap.copy(bitmap.getConfig(), true)));
                            sibling.setAccountSwitcherCover(bitmap);

                            notifySiblingSwitcherIfPhotosLoaded();
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        // Default drawables take the place of the photo, so this sibling counts as
                        // loaded and does not block the switcher refresh.
                        Bitmap avatar = BitmapFactory.decodeResource(AppContext.get().getResources(), R.drawable.accountswitcher_default_avatar);
                        Bitmap cover = BitmapFactory.decodeResource(AppContext.get().getResources(), R.drawable.accountswitcher_default_cover);
                        sibling.setAccountSwitcherAvatar(avatar);
                        sibling.setAccountSwitcherCover(cover);

                        notifySiblingSwitcherIfPhotosLoaded();
                    }
                });
            }
        }
    }

    public void onUserInfoFetchFail(RetrofitError error) {

    }
    //endregion

    private void notifySiblingSwitcherIfPhotosLoaded() {
        // Collects one flag per sibling that is true only when both the avatar and the cover are
        // set. For example, three siblings with two photos done give [true, true, false] and no
        // refresh; the third callback makes all three true and triggers one refresh. An empty list
        // has no false entry, so it refreshes at once.
        ArrayList<Boolean> checks = new ArrayList<>();
        for(Sibling s : mSiblings) {
            checks.add(s.getAccountSwitcherAvatar() != null && s.getAccountSwitcherCover() != null);
        }

        if(!checks.contains(false)) {
            mSiblingSwitcher.notifyDataSetChanged();
        }
    }

    //region AccountSwitcher Callbacks
    @Override
    public void onAccountChanged(final Account oldAccount, final Account newAccount) {
        // The switcher holds only Sibling objects added in onUserInfoFetchSucceed, so the cast
        // relies on that.
        final Sibling sibling = (Sibling)newAccount;

        // The flag is checked before the revert flag, and each check clears its flag, so every
        // suppression covers exactly one callback.
        if(mLoadingSavedSibling) {
            mLoadingSavedSibling = false;
            return;
        }

        if(mRevertingSiblingSelection) {
            mRevertingSiblingSelection = false;
            return;
        }

        // Account switcher button click
        final ProgressDialog dialog = ProgressDialog.show(mActivity, getString(R.string.info_switching_to).replace("{sibling}", sibling.getFirstName()), getString(R.string.info_switching___), false);
        // The drawer closes while the blocking progress dialog, with the sibling's first name put
        // in place of the placeholder in its title, stays until the swap callback ends.
        closeNavigationDrawer();
        // On success, the code, token, periods and modules are saved before the activity is told
        // and the menu is rebuilt, so both read the new sibling's data.
        SmartSchoolApi.swap(sibling.getCode(), new Callback<SwapResult>() {
            @Override
            public void success(SwapResult result, Response response) {
                if(result != null) {
                    CredentialsProvider.saveCurrentUserCode(sibling.getCode());
                    CredentialsProvider.saveSessionToken(result.getToken());
                    DatabaseManager.savePeriods(result.getPeriods());
                    DatabaseManager.saveModules(result.getModules());

                    // Passes the new sibling to the activity; the menu is rebuilt afterwards from
                    // the modules just saved.
                    mActivity.onSiblingsChanged(sibling);
                    setUpDrawerMenuItems(AppContext.get());
                } else {
                    // A null result is treated the same as a network failure.
                    fail();
                }
                end();
            }

            @Override
            public void failure(RetrofitError error) {
                fail();
            }
            // Shows a toast and, if the switcher exists, sets the revert flag before selecting the
            // old account again, so that selection does not trigger another swap.
            void fail() {
                Toast.makeText(mActivity, R.string.error_couldnt_swap_users, Toast.LENGTH_LONG).show();
                if(mSiblingSwitcher != null) {
                    mRevertingSiblingSelection = true;
                    mSiblingSwitcher.setCurrentAccount(oldAccount);
                }
                end();
            }
            // Dismisses the progress dialog opened before the swap; both success and failure paths
            // reach it.
            void end() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onAccountsListToggle(AccountSwitcher.OnAccountsListToggleListener.ToggleAction action) {
        // The divider fades in over 300 ms when the accounts list opens and fades out for any
        // other toggle action.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mSiblingSwitcherDivider, "alpha", (action == AccountSwitcher.OnAccountsListToggleListener.ToggleAction.OPEN) ? 1 : 0);
        animator.setDuration(300);
        animator.start();
    }
    //endregion

    //region DrawerLayout.DrawerListener
    @Override
    public void onDrawerOpened(View drawerView) {
        // On the first open only the learned flag is saved; the showcase can appear only on a
        // later open, and only if the switcher does not hold exactly one account.
        if (drawerView == mNavigationView) {
            if(!mUserLearnedDrawer) {
                // User opened drawer for the first time, mark it as learned
                mUserLearnedDrawer = true;
                PreferencesProvider.setNavigationDrawerLearned(true);
            } else {
                // If seen, then showcase account switchers details
                if(!PreferencesProvider.isSiblingSwitcherLearned() && mSiblingSwitcher.getAccounts().size() != 1) {
                    showcaseSiblingSwitcher();
                }
            }
        }

        // Open and close events of the notifications drawer are passed on to its fragment.
        if (drawerView == mNotificationsView) {
            mNotificationsDrawerFragment.onDrawerOpened();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if(drawerView == mNavigationView) {
            // Closing the navigation drawer collapses the switcher's accounts list, so the next
            // open shows the collapsed header.
            if(mSiblingSwitcher != null) {
                mSiblingSwitcher.showAccountsList(false);
            }
        }

        if (drawerView == mNotificationsView) {
            mNotificationsDrawerFragment.onDrawerClosed();
        }
    }
    //endregion

    public void onConfigurationChanged() {
        // Replays the cached user info with fromDb false; if nothing was ever cached, this reaches
        // the failure handler, which does nothing.
        onUserInfoFetchEnd(mUserInfo, null, false);
    }

    private String getString(int res) {
        return mActivity.getString(res);
    }


    //region ReauthenticationListener
    @Override
    public void onReauthenticated() {
        // After reauthentication the menu is rebuilt from the modules now stored in the database.
        setUpDrawerMenuItems(AppContext.get());
    }
    //endregion



    //region Listeners
    public interface NavigationDrawerCallbacks {
        /**
         * Item voor drawer aanklik
         *
         * @param item
         * @return {@code true} als de selectie geldig is, {@code false} als deze ongeldig is.
         */
        boolean onNavigationDrawerItemSelected(MenuItem item);
    }
    //endregion
}
