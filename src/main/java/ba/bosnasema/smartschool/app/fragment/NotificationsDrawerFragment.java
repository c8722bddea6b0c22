/*
 * Drives a notification side drawer with three states: the unseen list (HOME), the previously-read
 * list (SEEN) and one notification's details in a child fragment (DETAILS). Unseen and seen
 * notifications are loaded from the database into two lists, each shown by its own adapter, and a
 * ViewFlipper picks which list or the empty view is visible. switchDrawerState sets the title,
 * icon, delete button and flipper for a state, then records it through setDrawerState, which keeps
 * the prior state as the target of the back icon. The host supplies the DrawerLayout through setUp
 * and forwards drawer open and close events, and a new-message broadcast, registered only while
 * resumed, reloads the lists and returns to HOME.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.broadcast.NewMessageBroadcast;
import ba.bosnasema.smartschool.common.widget.recyclerview.DividerItemDecoration;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Notification;
import ba.bosnasema.smartschool.widget.adapter.NotificationsAdapter;

import java.util.ArrayList;
import java.util.List;

public class NotificationsDrawerFragment extends Fragment implements
        NotificationsAdapter.OnItemClickListener {

    /**
     * Saved-state keys; both hold DrawerState.getValue ints rather than the enum itself.
     */
    private static final String STATE_DRAWER_STATE = "drawer_state";
    private static final String STATE_PREVIOUS_DRAWER_STATE = "previous_drawer_state";

    /**
     * Indices handed to the ViewFlipper's setDisplayedChild.
     */
    private static final int FLIPPER_RECYCLER = 0;
    private static final int FLIPPER_SEEN_RECYCLER = 1;
    private static final int FLIPPER_NO_NOTIFS = 2;

    /**
     * Both lists are replaced by loadContent, not changed in place, so the adapters must be handed
     * the new lists through setDataset.
     */
    private List<Notification> mNotifications = new ArrayList<>();
    private List<Notification> mSeenNotifications = new ArrayList<>();

    private NotificationsAdapter mAdapter;
    private NotificationsAdapter mSeenAdapter;
    /**
     * The open details fragment, needed by the delete button; found again by its "details" tag
     * after recreation.
     */
    private NotificationDetailsFragment mCurrentNotificationDetailsFragment;

    private View mRootView;
    private RecyclerView mRecyclerView;
    private RecyclerView mSeenRecyclerView;
    private View mSeenButton;
    private TextView mDrawerTitle;
    private ImageView mDrawerIcon;
    private ImageView mDeleteButton;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private DrawerState mDrawerState = DrawerState.HOME;
    /**
     * Set by setDrawerState; in DETAILS it is the state the back icon returns to.
     */
    private DrawerState mPreviousDrawerState;
    /**
     * Adapter position of the clicked notification, passed to notifyItemSeenOrDeleted when leaving
     * the details.
     */
    private int mCurrentNotificationIndex;

    private NotificationDrawerCallbacks mCallbacks;
    private ViewFlipper mViewFlipper;
    private NewMessageBroadcast mNewMessageBroadcast;

    /**
     * Implemented by the host; called from onDrawerClosed after the drawer has been reset to HOME.
     */
    public static interface NotificationDrawerCallbacks {
        public void onNotificationDrawerClosed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_notifications_drawer, container, false);

        mViewFlipper = (ViewFlipper) mRootView.findViewById(R.id.notifications_view_flipper);

        // After reloading, the pass through SEEN leaves mPreviousDrawerState as SEEN; HOME then
        // chooses the list or the empty view from the fresh counts and pops any open details.
        mNewMessageBroadcast = NewMessageBroadcast.with(new NewMessageBroadcast.Callback() {
            @Override
            public void onNewMessage() {
                reloadContent();
                switchDrawerState(DrawerState.SEEN);
                switchDrawerState(DrawerState.HOME);
            }
        });

        // loadContent must run before the recycler setup because the adapters are built with the
        // current list references, and every view used by switchDrawerState must be found before
        // it is called below.
        loadContent();
        setUpRecyclerView();
        setUpDrawerIcon();
        setUpDrawerTitle();
        setUpDeleteButton();
        setUpSeenRecyclerView();
        setUpSeenButton();

        // The saved state is an int from DrawerState.getValue. Unknown values fall back to HOME.
        // Details restored with it are found again, for the delete button.
        if (savedInstanceState != null) {
            setDrawerState(DrawerState.valueOf(savedInstanceState.getInt(STATE_DRAWER_STATE)));
            mCurrentNotificationDetailsFragment = (NotificationDetailsFragment) getChildFragmentManager()
                    .findFragmentByTag("details");
        }

        // This calls setDrawerState again with the same state, so the previous state ends up equal
        // to the current one; a restore then puts back the saved previous state for the back icon.
        switchDrawerState(mDrawerState);
        if (savedInstanceState != null) {
            mPreviousDrawerState = DrawerState.valueOf(savedInstanceState.getInt(STATE_PREVIOUS_DRAWER_STATE));
        }

        // Hands the lists loaded above to both adapters and refreshes them.
        notifyDataSetChanged();

        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_DRAWER_STATE, mDrawerState.getValue());
        // switchDrawerState in onCreateView has set mPreviousDrawerState by this point, so a
        // fragment with a view always has a previous state to save.
        outState.putInt(STATE_PREVIOUS_DRAWER_STATE, mPreviousDrawerState.getValue());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for new messages only while resumed; anything that arrives while paused is
        // picked up by the reload in onDrawerOpened.
        mNewMessageBroadcast.registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        mNewMessageBroadcast.unregisterReceiver();
    }

    /**
     * Until this is called, openDrawer and closeDrawer do nothing and isDrawerOpen returns false.
     */
    public void setUp(View container, DrawerLayout drawerLayout,
                      NotificationDrawerCallbacks callbacks) {

        mFragmentContainerView = container;
        mDrawerLayout = drawerLayout;
        mCallbacks = callbacks;
    }

    private void setUpRecyclerView() {

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.notifications_recycler_view);

        final RecyclerView.LayoutManager mLayoutManager =
                new LinearLayoutManager(AppContext.get());

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL));

        // Both adapters take this fragment as their click listener, so a click in either list
        // opens the details.
        mAdapter = new NotificationsAdapter(mRecyclerView, mNotifications, this);

        mRecyclerView.setAdapter(mAdapter);
    }

    private void setUpSeenRecyclerView() {

        mSeenRecyclerView = (RecyclerView) mRootView.findViewById(R.id.notifications_seen_recycler_view);

        final RecyclerView.LayoutManager mLayoutManager =
                new LinearLayoutManager(AppContext.get());

        mSeenRecyclerView.setLayoutManager(mLayoutManager);
        mSeenRecyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL));

        mSeenAdapter = new NotificationsAdapter(mSeenRecyclerView, mSeenNotifications, this);

        mSeenRecyclerView.setAdapter(mSeenAdapter);
    }

    private void setUpSeenButton() {

        mSeenButton = mRootView.findViewById(R.id.notifications_drawer_previously_read);

        mSeenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDrawerState(DrawerState.SEEN);
            }
        });
    }

    private void setUpDrawerIcon() {

        mDrawerIcon = (ImageView) mRootView.findViewById(R.id.notifications_drawer_icon);

        mDrawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDrawerIconClick();
            }
        });
    }

    /**
     * Handles the top-left icon for each state: in HOME it closes the drawer, in SEEN it returns
     * to the unseen list, and in DETAILS it pops the details and goes back to the list it was
     * opened from.
     */
    private void onDrawerIconClick() {
        switch (mDrawerState) {
            case HOME:
                closeDrawer();
                break;

            case SEEN:
                switchDrawerState(DrawerState.HOME);
                break;

            case DETAILS:
                getChildFragmentManager().popBackStack();
                // Informs the unseen-list adapter about the stored position before both lists are
                // reloaded below.
                mAdapter.notifyItemSeenOrDeleted(mCurrentNotificationIndex);
                loadContent(); // because the notification may have been deleted
                reloadContent();
                // Example: a notification opened from the seen list had SEEN as the current state
                // when DETAILS was recorded, so mPreviousDrawerState is SEEN and the seen list
                // shows again.
                switchDrawerState(mPreviousDrawerState);
                break;
        }
    }

    private void setUpDrawerTitle() {

        mDrawerTitle = (TextView) mRootView.findViewById(R.id.notifications_drawer_title);
    }

    private void setUpDeleteButton() {

        mDeleteButton = (ImageView) mRootView.findViewById(R.id.notifications_drawer_delete);

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the notification held by the details fragment, then takes the same back
                // path, whose reload drops it from the list.
                if (mCurrentNotificationDetailsFragment.getNotification() != null) {
                    mCurrentNotificationDetailsFragment.getNotification().delete();
                }

                onDrawerIconClick();
            }
        });
    }

    private void loadContent() {

        // Each query returns a new list: unseen ones for the first list and seen ones for the
        // second.
        mNotifications = DatabaseManager.getNotificationsBySeenDesc(false);
        mSeenNotifications = DatabaseManager.getNotificationsBySeenDesc(true);
    }

    private void reloadContent() {

        loadContent();
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {

        // setDataset is needed because loadContent replaced the lists the adapters were built
        // with.
        mAdapter.setDataset(mNotifications);
        mAdapter.notifyDataSetChanged();

        mSeenAdapter.setDataset(mSeenNotifications);
        mSeenAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the views for the state, then records it; DETAILS leaves the flipper and the seen
     * button as they were.
     */
    private void switchDrawerState(DrawerState state) {

        switch (state) {

            case HOME:

                mDrawerTitle.setText(R.string.title_notifications);
                showDrawerTitle(true);
                showDeleteButton(false);
                mDrawerIcon.setImageResource(R.drawable.ic_close_black_24dp);

                // The list is shown first, then swapped for the empty view when there are no
                // unseen notifications; for example 0 unseen and 3 seen gives the empty view with
                // the seen button still visible.
                if (mViewFlipper.getDisplayedChild() != FLIPPER_RECYCLER) {
                    mViewFlipper.setDisplayedChild(FLIPPER_RECYCLER);
                }

                if (mNotifications.size() == 0) {
                    if (mViewFlipper.getDisplayedChild() != FLIPPER_NO_NOTIFS) {
                        mViewFlipper.setDisplayedChild(FLIPPER_NO_NOTIFS);
                    }
                }

                mSeenButton.setVisibility(mSeenNotifications.size() != 0 ? View.VISIBLE
                        : View.GONE);

                // Removes the details fragment if one is on the back stack; with an empty back
                // stack nothing is popped.
                getChildFragmentManager().popBackStack();

                setDrawerState(DrawerState.HOME);
                break;

            case SEEN:

                mDrawerTitle.setText(R.string.previously_read);
                showDrawerTitle(true);
                showDeleteButton(false);
                mDrawerIcon.setImageResource(R.drawable.ic_arrow_back_black_24dp);

                mSeenButton.setVisibility(View.GONE);

                if (mViewFlipper.getDisplayedChild() != FLIPPER_SEEN_RECYCLER) {
                    mViewFlipper.setDisplayedChild(FLIPPER_SEEN_RECYCLER);
                }

                setDrawerState(DrawerState.SEEN);
                break;

            case DETAILS:

                showDrawerTitle(false);
                showDeleteButton(true);
                mDrawerIcon.setImageResource(R.drawable.ic_arrow_back_black_24dp);

                setDrawerState(DrawerState.DETAILS);
                break;
        }
    }

    private void showDrawerTitle(boolean show) {

        // Only the alpha changes, so the title keeps its space in the layout while hidden.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mDrawerTitle, "alpha", show ? 1f : 0f);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Visibility changes at opposite ends of the fade: VISIBLE before fading in, GONE after fading
     * out, so a hidden button takes no space and no clicks.
     */
    private void showDeleteButton(final boolean show) {

        ObjectAnimator animator = ObjectAnimator.ofFloat(mDeleteButton, "alpha", show ? 1f : 0f);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) mDeleteButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (show) mDeleteButton.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    /**
     * Each call moves the current state into mPreviousDrawerState, so calling it twice with the
     * same state makes both fields equal.
     */
    private void setDrawerState(DrawerState state) {

        mPreviousDrawerState = mDrawerState;
        mDrawerState = state;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {

        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    public void openDrawer() {

        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    /**
     * Resets to HOME, which also pops open details, before telling the host; mCallbacks comes from
     * setUp.
     */
    public void onDrawerClosed() {

        switchDrawerState(DrawerState.HOME);

        mCallbacks.onNotificationDrawerClosed();
    }

    /**
     * Reloads on every open so that notifications seen in the meantime move to the seen list.
     */
    public void onDrawerOpened() {

        reloadContent();
    }

    @Override
    public void onItemClicked(int position, Notification notification) {

        // Switching before the transaction records the list the click came from as
        // mPreviousDrawerState.
        switchDrawerState(DrawerState.DETAILS);

        mCurrentNotificationIndex = position;
        mCurrentNotificationDetailsFragment = NotificationDetailsFragment
                .newInstance(notification);

        // The "details" tag lets onCreateView find the fragment after recreation, and the
        // back-stack entry is what popBackStack removes on back, delete and HOME.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.notifications_details_container, mCurrentNotificationDetailsFragment,
                        "details")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack("details")
                .commit();
    }

    /**
     * The int values are what is written to the saved state.
     */
    private enum DrawerState {
        HOME(0),
        SEEN(1),
        DETAILS(2);

        private int value;

        DrawerState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The default label sits before case 0, so any unknown int, such as 7, returns HOME.
         */
        public static DrawerState valueOf(int value) {
            switch (value) {
                default:
                case 0:
                    return HOME;
                case 1:
                    return SEEN;
                case 2:
                    return DETAILS;
            }
        }
    }
}
