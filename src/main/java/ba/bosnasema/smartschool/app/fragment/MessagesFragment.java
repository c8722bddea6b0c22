/*
 * Shows the user's received or sent messages in a RecyclerView, switched by a spinner added to the
 * host MainActivity's secondary toolbar. One Messages object holds both lists. fetchMessages loads
 * it through SmartSchoolApi.getMessages, with onMessagesFetchEnd as the callback, and selectItem
 * redraws the list for currentSelectedPosition. Swipe-to-refresh, the error view's retry, a
 * sibling change, reauthentication and an OK result from the compose or details screens all call
 * fetchMessages, which runs one request at a time and queues at most one more. A ViewFlipper
 * switches between the list and an ErrorView used both for failures and for empty boxes.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.app.activity.MessageComposeActivity;
import ba.bosnasema.smartschool.app.activity.MessageDetailsActivity;
import ba.bosnasema.smartschool.common.widget.recyclerview.DividerItemDecoration;
import ba.bosnasema.smartschool.content.ErrorConfig;
import ba.bosnasema.smartschool.content.receiver.ReauthenticationReceiver;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.MessagesApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.error.UnauthorizedException;
import ba.bosnasema.smartschool.models.Message;
import ba.bosnasema.smartschool.models.Messages;
import ba.bosnasema.smartschool.models.Sibling;
import ba.bosnasema.smartschool.widget.SiblingChangedListener;
import ba.bosnasema.smartschool.widget.adapter.MessagesAdapter;

import retrofit.RetrofitError;

import tr.xip.errorview.ErrorView;

/**
 * Fragment to display the messages. Contains a navigation spinner on toolbar, which enables the
 * user to change the displayed list (inbox, sent messages)
 */
public class MessagesFragment extends Fragment implements MessagesApiCallback, AdapterView.OnItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener, ErrorView.RetryListener, SiblingChangedListener,
        ReauthenticationReceiver.ReauthenticationListener {

    /**
     * Child indexes in the messages ViewFlipper; they must follow the child order in
     * fragment_messages.
     */
    private static final int FLIPPER_CONTENT = 0;
    private static final int FLIPPER_ERROR = 2;

    /**
     * Positions follow the order of entries in R.array.messages_boxes.
     */
    private static final int SPINNER_POSITION_INBOX = 0;
    private static final int SPINNER_POSITION_SENT = 1;

    /**
     * onActivityResult refetches for either code when the result is RESULT_OK.
     */
    private static final int REQUEST_COMPOSE_MESSAGE = 1;
    private static final int REQUEST_SHOW_MESSAGE_DETAILS = 2;

    private static final String STATE_MESSAGES = "messages";
    private static final String STATE_CURRENT_POSITION = "current_position";

    /**
     * Registered in onAttach and unregistered in onDetach, so onReauthenticated only fires while
     * the fragment is attached.
     */
    private ReauthenticationReceiver mReauthenticationReceiver;

    private MainActivity mActivity;
    private ViewFlipper mFlipper;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Spinner mNavigationSpinner;
    private ErrorView mErrorView;
    /**
     * Null until a fetch succeeds or state is restored; showInbox and showSent draw nothing while
     * it is null.
     */
    private Messages mMessages;
    private FloatingActionButton mAddButton;

    private View rootView;
    /**
     * Also read by showNoMessages to choose the inbox or sent subtitle.
     */
    private int currentSelectedPosition;
    /**
     * True from the start of a request until onMessagesFetchEnd runs.
     */
    private boolean mFetching;
    /** Set when a fetch is asked for while one runs; the end of the running one starts it. */
    private boolean mFetchAgain;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mReauthenticationReceiver = new ReauthenticationReceiver(activity, this).register();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mReauthenticationReceiver.unregister();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a MainActivity host. Registering as its sibling listener makes a
        // change of child refetch the messages.
        mActivity = (MainActivity) getActivity();
        mActivity.setSiblingChangedListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title is hidden so the spinner takes its place; onDestroy shows the title again and
        // removes the spinner.
        mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        setUpToolbar(mActivity.getSecondaryTitleToolbar());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_messages, container, false);

        // These must run before the restore or fetch below, since selectItem and the fetch
        // callbacks use the views they look up.
        setUpSwipeRefresh();
        setUpViewFlipper();
        setUpRecyclerView();
        setUpErrorView();
        setUpAddButton();

        // Messages saved before the first fetch ended are null: then they are fetched.
        if (savedInstanceState != null && savedInstanceState.getParcelable(STATE_MESSAGES) != null) {
            mMessages = savedInstanceState.getParcelable(STATE_MESSAGES);
            selectItem(savedInstanceState.getInt(STATE_CURRENT_POSITION));
        } else {
            fetchMessages();
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null if no fetch has succeeded yet, which onCreateView checks for on recreation.
        outState.putParcelable(STATE_MESSAGES, mMessages);
        outState.putInt(STATE_CURRENT_POSITION, currentSelectedPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The toolbar belongs to the activity and outlives this fragment, and setUpToolbar adds a
        // new spinner on each creation, so the old one has to be removed here.
        mActivity.getSecondaryTitleToolbar().removeView(mNavigationSpinner);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Compose sets RESULT_OK after a confirmed send, and details sets it after marking a
        // message read; other results change nothing.
        if ((requestCode == REQUEST_COMPOSE_MESSAGE || requestCode == REQUEST_SHOW_MESSAGE_DETAILS) && resultCode == Activity.RESULT_OK) {
            fetchMessages();
        }
    }

    /**
     * For example, a swipe during a running fetch sets mFetchAgain, and when that fetch ends one
     * more starts. Since the flag is a boolean, three calls during one request still yield only
     * one extra request.
     */
    private void fetchMessages() {
        // A call made while a request is outstanding is started when it ends.
        if (!mFetching) {
            setRefreshing(true);
            SmartSchoolApi.getMessages(this);
            mFetching = true;
        } else {
            mFetchAgain = true;
        }
    }

    private void setUpToolbar(Toolbar toolbar) {
        // The action bar's themed context makes the spinner text match the toolbar. The selected
        // item and the drop-down rows use different layouts.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(mActivity.getSupportActionBar().getThemedContext(),
                R.array.messages_boxes, R.layout.item_spinner_messages_selected);
        spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_messages);

        // Inflated against the toolbar without attaching; the explicit params below make it wrap
        // its width and fill the toolbar's height.
        mNavigationSpinner = (Spinner) LayoutInflater.from(mActivity).inflate(R.layout.view_spinner_toolbar, toolbar, false);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        toolbar.addView(mNavigationSpinner, params);

        mNavigationSpinner.setAdapter(spinnerAdapter);
        // Each change of box goes through onItemSelected to selectItem.
        mNavigationSpinner.setOnItemSelectedListener(this);
    }

    private void setUpRecyclerView() {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.messages_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL));
    }

    private void setUpSwipeRefresh() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.messages_swipe_refresh);
        // A pull-down calls onRefresh, which starts a fetch.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.apptheme_accent);
    }

    private void setUpViewFlipper() {
        mFlipper = (ViewFlipper) rootView.findViewById(R.id.messages_view_flipper);
    }

    private void setUpErrorView() {
        mErrorView = (ErrorView) rootView.findViewById(R.id.messages_error_view);
        // The retry button calls onRetry; showNoMessages hides it for empty boxes.
        mErrorView.setOnRetryListener(this);
    }

    private void setUpAddButton() {
        mAddButton = (FloatingActionButton) rootView.findViewById(R.id.messages_fab_add);

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mActivity, MessageComposeActivity.class), REQUEST_COMPOSE_MESSAGE);
            }
        });
    }

    /**
     * Builds a new adapter from the received list each time; an empty list shows the no-messages
     * pane instead.
     */
    private void showInbox() {
        if (mMessages != null) {
            if (mMessages.getReceived().size() != 0) {
                mRecyclerView.setAdapter(new MessagesAdapter(mRecyclerView, mMessages.getReceived(), new OnMessageClickListener() {
                    @Override
                    public void onMessageClicked(Message message) {
                        MessagesFragment.this.onMessageClick(message);
                    }
                }));
                mFlipper.setDisplayedChild(FLIPPER_CONTENT);
            } else {
                showNoMessages();
            }
        }
    }

    /**
     * Same as showInbox, but for the sent list.
     */
    private void showSent() {
        if (mMessages != null) {
            if (mMessages.getSent().size() != 0) {
                mRecyclerView.setAdapter(new MessagesAdapter(mRecyclerView, mMessages.getSent(), new OnMessageClickListener() {
                    @Override
                    public void onMessageClicked(Message message) {
                        MessagesFragment.this.onMessageClick(message);
                    }
                }));
                mFlipper.setDisplayedChild(FLIPPER_CONTENT);
            } else {
                showNoMessages();

            }
        }
    }

    /**
     * Reuses the error pane as an empty state, with a message icon and a subtitle for the current
     * box. The retry button is hidden, since there is nothing to retry.
     */
    private void showNoMessages() {
        mFlipper.setDisplayedChild(FLIPPER_ERROR);
        mErrorView.setImageResource(R.drawable.ic_message_white_200dp);
        mErrorView.setTitle(R.string.info_no_messages_title);
        mErrorView.setSubtitle(currentSelectedPosition == SPINNER_POSITION_INBOX ? R.string.info_no_messages_inbox_subtitle :
                R.string.info_no_messages_sent_subtitle);
        mErrorView.showSubtitle(true);
        mErrorView.showRetryButton(false);
    }

    private boolean isAddButtonVisible() {
        return mAddButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Skipped before the view exists, for example when a listener fires before onCreateView.
     * Posting queues the change on the view's UI thread instead of applying it at once.
     */
    private void setRefreshing(final boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    @Override
    public void onMessagesFetchEnd(Messages messages, RetrofitError error, boolean fromDb) {
        // Each end of a request either redraws or shows the error. Only then is the busy flag
        // cleared and any queued fetch started.
        if (messages != null) {
            onMessagesFetchSucceed(messages, fromDb);
        } else {
            onMessagesFetchFail(error);
        }
        mFetching = false;
        if (mFetchAgain) {
            mFetchAgain = false;
            fetchMessages();
        }
    }

    public void onMessagesFetchSucceed(Messages messages , boolean fromDb) {
        // While reauthentication is running, the result is dropped and the indicator keeps
        // spinning; onReauthenticated later starts a fresh fetch. The fromDb flag is ignored.
        if (UnauthorizedException.isAuthenticating()) {
            setRefreshing(true); // We should continue refreshing
        } else {
            if (messages != null) {
                mMessages = messages;
                // Redraws whichever box the spinner currently shows from the new data.
                selectItem(currentSelectedPosition);

                setRefreshing(false);
            }
        }
    }

    public void onMessagesFetchFail(RetrofitError error) {
        // The error view's content is built from the failure. The flipper is switched only when it
        // is not already on the error pane.
        mErrorView.setConfig(ErrorConfig.with(error));
        setRefreshing(false);

        if (mFlipper.getDisplayedChild() != FLIPPER_ERROR) {
            mFlipper.setDisplayedChild(FLIPPER_ERROR);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
    }

    private void selectItem(int position) {
        currentSelectedPosition = position;

        // Any other position is stored but draws nothing.
        switch (position) {
            case SPINNER_POSITION_INBOX:
                showInbox();
                break;
            case SPINNER_POSITION_SENT:
                showSent();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    @Override
    public void onRefresh() {
        fetchMessages();
    }

    @Override
    public void onRetry() {
        fetchMessages();
    }

    @Override
    public void onSiblingChanged(Sibling sibling) {
        fetchMessages();
    }

    @Override
    public void onReauthenticated() {
        fetchMessages();
    }

    /**
     * The "message" extra has the same value as MessageDetailsFragment.ARG_MESSAGE. The fade
     * animations apply to this transition, so they are set right after starting the activity.
     */
    public void onMessageClick(Message message) {
        Intent intent = new Intent(mActivity, MessageDetailsActivity.class);
        intent.putExtra("message", message);
        startActivityForResult(intent, REQUEST_SHOW_MESSAGE_DETAILS);
        mActivity.overridePendingTransition(R.anim.fade_in_quick, R.anim.fade_out_quick);
    }

    /**
     * Both boxes' adapters report row clicks through this, and each one routes to onMessageClick.
     */
    public interface OnMessageClickListener {
        void onMessageClicked(Message message);
    }

}
