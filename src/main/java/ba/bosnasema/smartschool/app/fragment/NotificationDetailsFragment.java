/*
 * Shows one notification passed in as a Parcelable argument: it picks an icon by type, fills the
 * title, subtitle and formatted timestamp, then marks the notification seen and saves it. On
 * recreation the copy in the saved state is read before the argument, and onSaveInstanceState
 * writes the held instance back under the same key. getNotification hands that instance to the
 * hosting drawer so it can be deleted there.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.models.Notification;

public class NotificationDetailsFragment extends Fragment {

    private static final String TAG = NotificationDetailsFragment.class.getSimpleName();

    /**
     * Key used both in the arguments bundle and in the saved-state bundle.
     */
    public static final String ARG_NOTIFICATION = "notification";

    private Notification mNotification;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mDate;
    private View mRootView;

    /**
     * The notification goes into the fragment's arguments, which the framework keeps when it
     * recreates the fragment, unlike a field set after construction.
     */
    public static NotificationDetailsFragment newInstance(Notification notification) {
        NotificationDetailsFragment fragment = new NotificationDetailsFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_NOTIFICATION, notification);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_notification_details, container, false);

        // After recreation, this reads the copy written in onSaveInstanceState, which already has
        // the seen flag set. A copy saved before any view was created is null: the argument is
        // read then.
        if (savedInstanceState != null) {
            mNotification = savedInstanceState.getParcelable(ARG_NOTIFICATION);
        }
        // Falls back to the argument when there was no saved state or the saved copy was null; if
        // that is missing too, only a log line is written.
        if (mNotification == null) {
            Notification notif = getArguments().getParcelable(ARG_NOTIFICATION);

            if (notif != null)
                mNotification = notif;
            else
                Log.e(TAG, "No Notification argument was passed");
        }

        //get views
        mIcon = (ImageView) mRootView.findViewById(R.id.notification_details_icon);
        mTitle = (TextView) mRootView.findViewById(R.id.notification_details_title);
        mSubtitle = (TextView) mRootView.findViewById(R.id.notification_details_subtitle);
        mDate = (TextView) mRootView.findViewById(R.id.notification_details_date);

        // populate view
        switch (mNotification.getType()) {
            case MESSAGE:
                mIcon.setImageResource(R.drawable.ic_message_white_24dp);
                break;
        }
        mTitle.setText(mNotification.getTitle());
        mSubtitle.setText(mNotification.getSubtitle());

        mDate.setText(Utils.getTimeString(mNotification.getTimestamp(), true, true));

        // mark as seen
        mNotification.setSeen(true);
        mNotification.save();

        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the instance that carries the seen flag once a view has been created.
        outState.putParcelable(ARG_NOTIFICATION, mNotification);
    }

    /**
     * Read by the drawer's delete button; null until onCreateView has run.
     */
    public Notification getNotification() {
        return mNotification;
    }

}
