/*
 * Shows one message passed in as a Parcelable argument: its subject, a round letter avatar
 * coloured by the person's name, the name, the formatted date and the body rendered from HTML.
 * When the message is not yet read, it asks the server to mark it read. On success it sets
 * RESULT_OK on a hosting MessageDetailsActivity, which lets MessagesFragment refetch its list.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.MessageDetailsActivity;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.models.Message;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.text.SimpleDateFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment to display the details of an user's message
 */
public class MessageDetailsFragment extends Fragment {

    /**
     * Its value equals the literal "message" that MessagesFragment uses for its intent extra.
     */
    public static final String ARG_MESSAGE = "message";
    private Message mMessage;

    private TextView mSubject;
    private ImageView mPhoto;
    private TextView mPerson;
    private TextView mDate;
    private TextView mBody;

    private View rootView;

    /**
     * Supplies the arguments Bundle that onCreate requires.
     */
    public static MessageDetailsFragment newInstance(Message message) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_MESSAGE, message);

        MessageDetailsFragment fragment = new MessageDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Only a null Bundle is rejected here; the message is read from whatever Bundle is given.
        if (args == null) {
            throw new IllegalArgumentException("Should pass a message object to the Fragment. " +
                    "Are you sure you're instantiating the fragment by using MessageDetailsFragment.newInstance(Message)?");
        }
        mMessage = args.getParcelable(ARG_MESSAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_details, container, false);

        mSubject = (TextView) rootView.findViewById(R.id.message_details_subject);
        mPhoto = (ImageView) rootView.findViewById(R.id.message_details_photo);
        mPerson = (TextView) rootView.findViewById(R.id.message_details_person);
        mDate = (TextView) rootView.findViewById(R.id.message_details_date);
        mBody = (TextView) rootView.findViewById(R.id.message_details_body);

        mSubject.setText(mMessage.getSubject());
        // A null subject hides the view entirely instead of leaving an empty line.
        mSubject.setVisibility(mMessage.getSubject() == null ? View.GONE : View.VISIBLE);

        ColorGenerator generator = ColorGenerator.MATERIAL;
        // The colour is derived from the name, so the same name always gets the same colour.
        int photoColor = generator.getColor(mMessage.getPersonName());

        // Uses the first character of the name as the avatar text, for example "Ana" gives "A";
        // charAt(0) needs a non-empty name.
        final TextDrawable photo = TextDrawable.builder()
                .buildRound(mMessage.getPersonName().charAt(0) + "", photoColor);

        mPhoto.setImageDrawable(photo);

        mPerson.setText(mMessage.getPersonName());

        // Day and month names follow the default locale, and "h:mm a" is a 12-hour clock with an
        // AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy, h:mm a");
        mDate.setText(sdf.format(mMessage.getDate()));

        // The body is parsed as HTML, so tags become formatting and entities are decoded.
        mBody.setText(Html.fromHtml(mMessage.getBody()));

        markMessageAsRead();

        return rootView;
    }

    private void markMessageAsRead() {
        // Already-read messages send no request.
        if (!mMessage.isRead()) {
            SmartSchoolApi.markMessageAsRead(mMessage.getMessageId(), new Callback<Response>() {
                @Override
                public void success(Response response, Response rawResponse) {
                    Log.i(MessageDetailsFragment.class.getName(), "Marked message with id " + mMessage.getMessageId() + " as read.");

                    // The activity can be gone when the reply arrives, so it is checked first.
                    // RESULT_OK on MessageDetailsActivity is what makes MessagesFragment refetch.
                    if (getActivity() != null && getActivity() instanceof MessageDetailsActivity) {
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                }

                // A failure is ignored: no result is set, and the message stays unread on the
                // server.
                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

}
