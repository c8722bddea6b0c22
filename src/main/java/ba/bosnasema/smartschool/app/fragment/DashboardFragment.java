/*
 * Shows the home dashboard: it fetches a Dashboard through SmartSchoolApi and draws it as a news
 * pager, a birthday card, the announcements not yet dismissed, and four child card fragments for
 * marks, absences, homework and exams. Fetches start from view creation, swipe-to-refresh, a
 * sibling change reported by MainActivity and reauthentication broadcasts, and all of them pass
 * through fetchDashboard. Its mFetching and mFetchAgain flags keep one request in flight and fold
 * any further requests into one follow-up. Results come back through onDashboardFetchEnd, which
 * stores the dashboard so onSaveInstanceState can hand it to the next onCreateView. While the
 * fragment is resumed, a Timer moves the news pager one page every three seconds on the UI thread.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.app.activity.NewsActivity;
import ba.bosnasema.smartschool.content.receiver.ReauthenticationReceiver;
import ba.bosnasema.smartschool.dataprovider.PreferencesProvider;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.DashboardApiCallback;
import ba.bosnasema.smartschool.models.Announcement;
import ba.bosnasema.smartschool.models.Dashboard;
import ba.bosnasema.smartschool.models.Sibling;
import ba.bosnasema.smartschool.models.UserInfo;
import ba.bosnasema.smartschool.widget.AnnouncementCard;
import ba.bosnasema.smartschool.widget.SiblingChangedListener;
import ba.bosnasema.smartschool.widget.VerticalOnlySwipeRefreshLayout;
import ba.bosnasema.smartschool.widget.adapter.DashboardNewsPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;

/**
 * Besides being a Fragment, it is the API callback for the dashboard request, the refresh listener
 * of its own swipe layout, and a listener for sibling changes and reauthentication. Each of these
 * routes ends in fetchDashboard or onDashboardFetchEnd.
 */
public class DashboardFragment extends Fragment implements DashboardApiCallback, SwipeRefreshLayout.OnRefreshListener, SiblingChangedListener, ReauthenticationReceiver.ReauthenticationListener {

    /**
     * Bundle key under which onSaveInstanceState stores the dashboard and onCreateView reads it
     * back.
     */
    private static final String STATE_DASHBOARD = "dashboard";

    /**
     * True from the moment a request is sent until onDashboardFetchEnd draws its result;
     * fetchDashboard reads it to avoid a second request in flight.
     */
    private boolean mFetching;
    /** Set when a fetch is asked for while one runs; the end of the running one starts it. */
    private boolean mFetchAgain;
    private VerticalOnlySwipeRefreshLayout mSwipeRefreshLayout;
    private View rootView;
    private ViewFlipper mFlipper;
    private ViewPager mDashboardNews;
    private CardView mDashboardNewsHolder;
    private TextView mDashboardNewsMore;
    private LinearLayout mAnnouncementsContainer;

    /**
     * Last dashboard drawn; after onDashboardFetchEnd it is never null, because a null result is
     * replaced by an empty Dashboard. The "more news" click and onSaveInstanceState both read it.
     */
    private Dashboard mDashboard;

    /**
     * A new set of child cards is created on every result; only mBirthdayCard is read afterwards,
     * to remove the card when a later result has no birthday.
     */
    private DashboardMarksCard mMarksCard;
    private DashboardAbsencesCard mAbsencesCard;
    private DashboardHomeworkCard mHomeworkCard;
    private DashboardExamsCard mExamsCard;
    private BirthdayCard mBirthdayCard;

    /**
     * Registered in onAttach and unregistered in onDetach, so onReauthenticated is reached only
     * while the fragment is attached.
     */
    private ReauthenticationReceiver mReauthenticationReceiver;

    /**
     * Holds a value only between onResume and onPause; the null check in onResume keeps it to a
     * single timer.
     */
    private Timer newsSliderTimer;

    public DashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host is cast to MainActivity, so attaching to any other activity type throws
        // ClassCastException.
        mReauthenticationReceiver = new ReauthenticationReceiver(activity, this).register();
        ((MainActivity) activity).setSiblingChangedListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mReauthenticationReceiver.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The timer is created here and cancelled in onPause, so the pager advances only while the
        // fragment is resumed.
        if (newsSliderTimer == null) {
            newsSliderTimer = new Timer();
            // Timer runs its task on a background thread, so the pager change is posted through
            // runOnUiThread. The first step comes 3000 ms after scheduling, then one every 3000
            // ms.
            newsSliderTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The pager has no adapter until a result with news arrives, so the
                            // timer does nothing until then.
                            if(mDashboardNews != null && mDashboardNews.getAdapter() != null) {
                                int currentItem = mDashboardNews.getCurrentItem();
                                // Wraps from the last page to the first: with 4 pages (count 4),
                                // item 3 goes to 0 and item 1 goes to 2.
                                int nextItem = (currentItem == mDashboardNews.getAdapter().getCount() - 1)
                                        ? 0
                                        : currentItem + 1;
                                mDashboardNews.setCurrentItem(nextItem);
                            }
                        }
                    });
                }
            }, 3000, 3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (newsSliderTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and onResume builds
            // a new one.
            newsSliderTimer.cancel();
            newsSliderTimer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        mFlipper = (ViewFlipper) rootView.findViewById(R.id.dashboard_flipper);
        mDashboardNews = (ViewPager) rootView.findViewById(R.id.dashboard_news);
        // setScrollIndicators exists only from API 23, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mDashboardNews.setScrollIndicators(View.SCROLL_INDICATOR_BOTTOM);
        }
        mDashboardNewsHolder = (CardView) rootView.findViewById(R.id.dashboard_news_holder);
        mDashboardNewsMore = (TextView) rootView.findViewById(R.id.dashboard_more_news);
        mDashboardNewsMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NewsActivity.class);
                // Hands NewsActivity the news of the last drawn dashboard under "first_news"; the
                // cast throws if that list is not an ArrayList.
                intent.putParcelableArrayListExtra("first_news", (ArrayList<? extends Parcelable>) mDashboard.getNews());
                startActivity(intent);
            }
        });
        mAnnouncementsContainer = (LinearLayout) rootView.findViewById(R.id.dashboard_announcements_container);
        mSwipeRefreshLayout = (VerticalOnlySwipeRefreshLayout) rootView.findViewById(R.id.dashboard_swipe_refresh);
        // Pull-to-refresh calls onRefresh, which goes through fetchDashboard like every other
        // trigger.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.apptheme_accent);

        // Try showing already fetched dashboard (if any)
        if (savedInstanceState != null && savedInstanceState.getParcelable(STATE_DASHBOARD) != null) {
            // A restored dashboard is drawn through the same path as a fetch result, with no
            // network call. A dashboard saved before the first fetch ended is null and fetched.
            mDashboard = savedInstanceState.getParcelable(STATE_DASHBOARD);
            onDashboardFetchEnd(mDashboard, null, false);
        } else {
            // No fetched dashboard available, fetch new one
            fetchDashboard();
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_DASHBOARD, mDashboard);
    }

    /**
     * Fetch current user's dashboard.
     */
    private void fetchDashboard() {
        // Allows only one request in flight; onDashboardFetchEnd clears the flag when it renders and
        // then starts the fetch asked for meanwhile.
        if (!mFetching) {
            // The spinner goes on before the request is sent; onDashboardFetchEnd turns it off.
            setRefreshing(true);
            // This fragment is the callback, so the result arrives in onDashboardFetchEnd.
            SmartSchoolApi.getDashboard(this);
            mFetching = true;
        } else {
            // Any number of calls made while a request runs collapse into one follow-up fetch.
            mFetchAgain = true;
        }
    }

    /**
     * Safely (dis)enable "refreshing".
     *
     * @param refreshing If <code>true</code> refreshing status will be enabled, else disabled.
     */
    private void setRefreshing(final boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            // Posting puts the change on the view's message queue instead of applying it at once,
            // so the call is harmless while onCreateView is still building the layout.
            mSwipeRefreshLayout.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(refreshing);
                        }
                    }
            );
        }
    }

    /**
     * Draws one result, whether it comes from the network, the database or saved state. The error
     * and fromDatabase arguments are not read here, so a null dashboard is drawn as an empty one,
     * which hides the news card. The method ends by clearing mFetching and starting any fetch
     * queued meanwhile.
     */
    @Override
    public void onDashboardFetchEnd(Dashboard dashboard, RetrofitError retrofitError, boolean fromDatabase) {
        // activity and thus context may have been destroyed in the meantime
        if (getActivity() == null) {
            return;
        }

        // prepare for possible transactions
        if (dashboard == null) {
            dashboard = new Dashboard();
        }
        mDashboard = dashboard;
        // Every child fragment change below goes into this one transaction, which is committed
        // near the end.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // setup news
        if (dashboard.getNews() != null && dashboard.getNews().size() != 0) {
            // A new adapter is built for each result and replaces the one the slider timer cycles
            // through.
            mDashboardNews.setAdapter(new DashboardNewsPagerAdapter(getActivity(), dashboard.getNews()));
            mDashboardNewsHolder.setVisibility(View.VISIBLE);
        } else {
            mDashboardNewsHolder.setVisibility(View.GONE);
        }

        // setup birthday card
        UserInfo userInfo = dashboard.getUserInfo();
        if (userInfo == null) {
            // A missing UserInfo is replaced by a new one so that the birthday check needs no null
            // branch.
            userInfo = new UserInfo();
        }
        // A birthday card shown earlier is removed when it is no longer the birthday.
        if (userInfo.isBirthDay()) {
            mBirthdayCard = new BirthdayCard();
            // replace swaps out any card already in the container, so repeated birthday results do
            // not stack cards.
            transaction.replace(R.id.dashboard_birthday_card_container, mBirthdayCard);
        } else if (mBirthdayCard != null) {
            transaction.remove(mBirthdayCard);
        }

        // add announcements
        List<Announcement> filteredAnnouncements = new ArrayList<Announcement>();
        // Announcements whose hash is in the dismissed list are skipped, so a dismissed one stays
        // hidden on later fetches.
        List<String> dismissedAnnouncements = PreferencesProvider.getDismissedAnnouncements();
        for (Announcement a : dashboard.getAnnouncements()) {
            if (!dismissedAnnouncements.contains(a.getHash())) {
                filteredAnnouncements.add(a);
            }
        }
        // The announcement cards are rebuilt from scratch for each result, so cards from earlier
        // results do not pile up.
        mAnnouncementsContainer.removeAllViews();
        for (final Announcement a : filteredAnnouncements) {
            mAnnouncementsContainer.addView(
                    AnnouncementCard.create(a,
                            new AnnouncementCard.OnDismissClickListener() {
                                @Override
                                public void onDismissClick(final View card, Announcement announcement) {
                                    // The hash is recorded before the fade, so the next fetch
                                    // filters the announcement out even though this card is only
                                    // hidden.
                                    PreferencesProvider.addDismissedAnnouncement(announcement);

                                    // fade out the dismissed announcement, then hide it
                                    ObjectAnimator animator = ObjectAnimator.ofFloat(card, "alpha", 0);
                                    animator.setDuration(200);
                                    animator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // GONE rather than INVISIBLE lets the cards below move
                                            // up into the freed space of the LinearLayout.
                                            card.setVisibility(View.GONE);
                                        }
                                    });
                                    animator.start();
                                }
                            }
                    )
            );
        }

        // create and setup marks card
        mMarksCard = new DashboardMarksCard();
        // Each card gets its list through its arguments and reads it in its own onCreate. The raw
        // ArrayList cast throws if the model returns another List type.
        Bundle marksArgs = new Bundle();
        marksArgs.putParcelableArrayList(DashboardMarksCard.ARG_MARKS, (ArrayList) dashboard.getMarks());
        mMarksCard.setArguments(marksArgs);
        // replace puts a fresh card instance into each container on every result and discards the
        // old one.
        transaction.replace(R.id.dashboard_marks_card_container, mMarksCard);
        // create and setup absences card
        mAbsencesCard = new DashboardAbsencesCard();
        Bundle absencesArgs = new Bundle();
        // The absences and exams keys are literal strings, while marks and homework use the cards'
        // ARG_ constants; each key has to equal the one its card reads.
        absencesArgs.putParcelableArrayList("absences",
                (ArrayList) dashboard.getAbsences());
        mAbsencesCard.setArguments(absencesArgs);
        transaction.replace(R.id.dashboard_absences_card_container, mAbsencesCard);
        // create and setup homework card
        mHomeworkCard = new DashboardHomeworkCard();
        Bundle homeworkArgs = new Bundle();
        homeworkArgs.putParcelableArrayList(DashboardHomeworkCard.ARG_HOMEWORK,
                (ArrayList) dashboard.getHomework());
        mHomeworkCard.setArguments(homeworkArgs);
        transaction.replace(R.id.dashboard_homework_card_container, mHomeworkCard);
        // create and setup exams card
        mExamsCard = new DashboardExamsCard();
        Bundle examsArgs = new Bundle();
        examsArgs.putParcelableArrayList("exams", (ArrayList) dashboard.getExams());
        mExamsCard.setArguments(examsArgs);
        transaction.replace(R.id.dashboard_exams_card_container, mExamsCard);

        // commit the transactions, allowing state loss
        try {
            // commitAllowingStateLoss still commits after the activity has saved its state, where
            // commit() would throw. Any IllegalStateException is swallowed so that the flags below
            // are still reset.
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            // ignored
        }

        // After drawing, the flag is reset and a request queued by fetchDashboard is started.
        mFetching = false;
        setRefreshing(false);
        if (mFetchAgain) {
            mFetchAgain = false;
            fetchDashboard();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh, a sibling change and a reauthentication all share the single-request rule of
        // fetchDashboard.
        fetchDashboard();
    }

    @Override
    public void onSiblingChanged(Sibling sibling) {
        // The Sibling argument is not read; the fetch is made the same way as for a refresh.
        fetchDashboard();
    }

    @Override
    public void onReauthenticated() {
        fetchDashboard();
    }
}
