/*
 * Lets the user pick a recipient, type a subject and a body, and send them through
 * SmartSchoolApi.sendMessage. The recipient spinner is filled from a list kept in the instance
 * state or fetched from SmartSchoolApi.getMessageRecipients, while a ViewFlipper switches between
 * a progress pane, the spinner and an error pane. The draft is kept in two places: the saved
 * instance state across recreation, and a private SharedPreferences file. That file is written by
 * saveData, read by loadData on a fresh start, and cleared after a confirmed send or a discard.
 * Sending disables the send item and the fields, checks the input, and enables them again on every
 * error path.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.RecipientsApiCallback;
import ba.bosnasema.smartschool.models.Recipient;
import ba.bosnasema.smartschool.models.Success;
import ba.bosnasema.smartschool.widget.adapter.MessageRecipientsAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment that allows the user to write a new message
 */
public class MessageComposeFragment extends Fragment {

    /**
     * Name of the private preferences file for the draft; the same keys are used there and in the
     * instance-state Bundle.
     */
    private static final String STORAGE_NAME = "message_compose";

    /**
     * Holds a spinner position, not a recipient id, so it only points at the right person while
     * the list keeps its order.
     */
    private static final String KEY_RECIPIENT = "recipient";
    /**
     * Used only in the instance-state Bundle; the preferences file never stores the list.
     */
    private static final String KEY_RECIPIENTS = "recipients";
    private static final String KEY_SUBJECT = "subject";
    private static final String KEY_BODY = "body";

    /**
     * Child indexes of the recipient ViewFlipper; they must follow the order of its children in
     * fragment_message_compose.
     */
    private static final int FLIPPER_CONTENT = 0;
    private static final int FLIPPER_PROGRESS = 1;
    private static final int FLIPPER_ERROR = 2;

    private Context context;

    /**
     * Set in onCreateOptionsMenu; enableSendItem dereferences it, so sending relies on the menu
     * having been built.
     */
    private MenuItem mSendItem;

    private Spinner mRecipients;
    private EditText mSubject;
    private EditText mBody;
    private ViewFlipper mRecipientsFlipper;

    private SharedPreferences mStorage;
    /**
     * Null until recipients are restored or fetched; a non-null list lets setUpRecipientsSpinner
     * fill the spinner without a request.
     */
    private List<Recipient> mRecipientsList;

    private View rootView;

    /**
     * Position to reselect once the spinner has an adapter; onRecipientsFetched applies it again
     * because the restore and loadData can run before the list arrives.
     */
    private int savedRecipient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity; it is later cast to AppCompatActivity on discard and to Activity
        // after a send.
        context = getActivity();
        mStorage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);

        // We'll take care of the options menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_compose, container, false);

        mRecipientsFlipper = (ViewFlipper) rootView.findViewById(R.id.message_compose_recipient_flipper);
        mSubject = (EditText) rootView.findViewById(R.id.message_compose_subject);
        mBody = (EditText) rootView.findViewById(R.id.message_compose_body);

        // A list saved in the state, or already held by this instance, fills the spinner without a
        // request; otherwise recipients are fetched.
        if (savedInstanceState != null) {
            mRecipientsList = savedInstanceState.getParcelableArrayList(KEY_RECIPIENTS);
        }
        setUpRecipientsSpinner();

        if (savedInstanceState != null) {
            // Kept in the field as well, so that a list fetched later because none was saved still
            // gets this selection.
            savedRecipient = savedInstanceState.getInt(KEY_RECIPIENT);
            mRecipients.setSelection(savedRecipient);

            // These strings were trimmed in onSaveInstanceState, so leading and trailing spaces do
            // not survive recreation.
            mSubject.setText(savedInstanceState.getString(KEY_SUBJECT));
            mBody.setText(savedInstanceState.getString(KEY_BODY));
        } else {
            // Only a fresh creation reads the stored draft; after recreation the Bundle takes
            // precedence over preferences.
            loadData();
        }

        return rootView;
    }

    /**
     * Must run before the selection is restored, since it is what assigns mRecipients. The
     * progress pane stays up until a list is applied. On a null list the error pane is shown, and
     * nothing here retries.
     */
    private void setUpRecipientsSpinner() {
        mRecipients = (Spinner) rootView.findViewById(R.id.message_compose_recipient);
        mRecipientsFlipper.setDisplayedChild(FLIPPER_PROGRESS);

        if (mRecipientsList != null) {
            onRecipientsFetched(mRecipientsList);
        } else {
            // The fromDb flag is ignored; any non-null list is used, and it is kept so
            // onSaveInstanceState can parcel it.
            SmartSchoolApi.getMessageRecipients(new RecipientsApiCallback() {
                @Override
                public void onRecipientsFetchEnd(List<Recipient> recipients, RetrofitError error, boolean fromDb) {
                    if (recipients != null) {
                        mRecipientsList = recipients;
                        onRecipientsFetched(recipients);
                    } else {
                        mRecipientsFlipper.setDisplayedChild(FLIPPER_ERROR);
                    }
                }
            });
        }
    }

    /**
     * Builds a fresh adapter each time, then reselects savedRecipient. For example, a draft saved
     * at position 2 selects the third of five recipients once they arrive.
     */
    private void onRecipientsFetched(List<Recipient> recipients) {
        mRecipients.setAdapter(new MessageRecipientsAdapter(context, recipients));
        mRecipients.setSelection(savedRecipient);
        mRecipientsFlipper.setDisplayedChild(FLIPPER_CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_RECIPIENT, mRecipients.getSelectedItemPosition());
        // Null when the fetch has not ended yet; onCreateView then fetches again after recreation.
        outState.putParcelableArrayList(KEY_RECIPIENTS, (ArrayList<? extends Parcelable>) mRecipientsList);
        outState.putString(KEY_SUBJECT, mSubject.getText().toString().trim());
        outState.putString(KEY_BODY, mBody.getText().toString().trim());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_messages_compose, menu);

        // Kept so enableSendItem can enable, disable and dim it.
        mSendItem = menu.findItem(R.id.action_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both cases fall through to super, so its return value is passed back rather than true.
        switch (item.getItemId()) {
            case R.id.action_send:
                sendMessage();
                break;
            case R.id.action_discard:
                ((AppCompatActivity) context).finish();
                clearSavedData();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the spinner position and the trimmed subject and body. apply() commits
     * asynchronously, and loadData reads these values back on the next fresh creation.
     */
    public void saveData() {
        SharedPreferences.Editor editor = mStorage.edit();

        editor.putInt(KEY_RECIPIENT, mRecipients.getSelectedItemPosition());
        editor.putString(KEY_SUBJECT, mSubject.getText().toString().trim());
        editor.putString(KEY_BODY, mBody.getText().toString().trim());

        editor.apply();
    }

    private void loadData() {
        // With no draft stored, the defaults give the first recipient and empty fields.
        savedRecipient = mStorage.getInt(KEY_RECIPIENT, 0);
        mRecipients.setSelection(savedRecipient);

        mSubject.setText(mStorage.getString(KEY_SUBJECT, ""));
        mBody.setText(mStorage.getString(KEY_BODY, ""));
    }

    private void clearSavedData() {
        // clear() removes every key in this file, including the stored position.
        mStorage.edit().clear().apply();
    }

    /**
     * Fields are locked before validation so a second tap cannot start another send. The checks
     * run in order (subject, then body, then recipient); the first one that fails shows its error,
     * and each failing branch unlocks the fields again.
     */
    private void sendMessage() {
        enableSendItem(false);
        enableFields(false);

        // Null while the spinner has no adapter or no items.
        final Recipient recipient = (Recipient) mRecipients.getSelectedItem();

        String subject = mSubject.getText().toString();
        String body = mBody.getText().toString();

        final Resources res = context.getResources();

        // Whitespace-only input counts as empty; for example "   " trims to length 0.
        if (subject.trim().length() == 0) {
            mSubject.setError(res.getString(R.string.error_you_have_to_type_a_subject));

            enableSendItem(true);
            enableFields(true);
        } else if (body.trim().length() == 0) {
            mBody.setError(res.getString(R.string.error_you_have_to_type_a_message));

            enableSendItem(true);
            enableFields(true);
        } else if (recipient == null) {
            // Recipients are still loading or failed to load, so there is no one to send to.
            Snackbar.make(rootView, res.getString(R.string.error_couldnt_send_message), Snackbar.LENGTH_SHORT).show();

            enableSendItem(true);
            enableFields(true);
        } else {
            // An indefinite snackbar stays until a later one, either sent or error, replaces it.
            Snackbar snackbar = Snackbar.make(rootView, res.getText(R.string.info_sending), Snackbar.LENGTH_INDEFINITE);
            snackbar.show();

            // The untrimmed text is sent, whereas the stored draft is trimmed.
            SmartSchoolApi.sendMessage(recipient.getRecipientId(), mSubject.getText().toString(),
                    mBody.getText().toString(), new Callback<Success>() {
                        @Override
                        public void success(Success success, Response response) {
                            // A reply whose flag is false takes the same path as a network
                            // failure, with a null error.
                            if (success.isSuccess()) {
                                Log.i(MessageComposeFragment.class.getName(), "Message sent to " + recipient.getName());

                                // The draft is removed only after the server confirms the send.
                                clearSavedData();

                                Snackbar snackbar = Snackbar.make(rootView, res.getString(R.string.info_sent), Snackbar.LENGTH_SHORT);
                                // The screen closes with RESULT_OK only once the sent snackbar is
                                // dismissed, so the user sees it first. MessagesFragment refetches
                                // its list on that result.
                                snackbar.setCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onDismissed(Snackbar snackbar, int event) {
                                        Activity parent = (Activity) context;
                                        parent.setResult(Activity.RESULT_OK);
                                        parent.finish();
                                    }
                                });
                                snackbar.show();

                            } else {
                                failure(null);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // The error can be null here when called from success().
                            Log.e(MessageComposeFragment.class.getName(), "Failed to send the message to " + recipient.getName());

                            Snackbar snackbar = Snackbar.make(rootView, res.getString(R.string.error_couldnt_send_message),
                                    Snackbar.LENGTH_SHORT);
                            snackbar.show();

                            // The fields still hold the text, so the user can retry at once.
                            enableSendItem(true);
                            enableFields(true);
                        }
                    });

        }
    }

    /**
     * Enabling reloads the icon from resources at full opacity (255); disabling dims the current
     * icon to an alpha of 175 out of 255.
     */
    private void enableSendItem(boolean enable) {
        mSendItem.setEnabled(enable);

        Drawable icon;
        if (enable) {
            icon = getResources().getDrawable(R.drawable.ic_send_white_24dp);
        } else {
            icon = mSendItem.getIcon();
        }
        icon.setAlpha(enable ? 255 : 175);
        mSendItem.setIcon(icon);
    }

    /**
     * Locks or unlocks the spinner and both text fields together.
     */
    private void enableFields(boolean enable) {
        mRecipients.setEnabled(enable);
        mSubject.setEnabled(enable);
        mBody.setEnabled(enable);
    }

}
