/*
 * Displays one extra lesson without editing. start() packs the ExtraLesson into the intent as a
 * Parcelable, and onCreate binds the detail views and passes the unpacked item to
 * displayInformation, which fills them in. When the extra is absent, the screen logs an error and
 * closes instead of showing empty fields. Back and Up both just finish the activity.
 */
package ba.bosnasema.smartschool.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.models.ExtraLesson;

public class ExtraLessonDetailsActivity extends AppCompatActivity {

    private static final String TAG = ExtraLessonDetailsActivity.class.getSimpleName();

    public static final String ARG_EXTRA_LESSON = "item";

    private TextView mTitle;
    private TextView mDescription;
    private ImageView mStatusIcon;
    private TextView mStatus;
    private TextView mPlace;
    private TextView mDate;
    private TextView mDuration;
    private TextView mTeacher;
    private TextView mAttendance;

    /**
     * Puts the item under ARG_EXTRA_LESSON, which is the only key onCreate reads, so callers that
     * build their own intent must use the same key.
     */
    public static void start(Context context, ExtraLesson item) {
        final Intent starter = new Intent(context, ExtraLessonDetailsActivity.class);
        starter.putExtra(ARG_EXTRA_LESSON, item);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_lesson_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTitle = (TextView) findViewById(R.id.extra_lesson_details_title);
        mDescription = (TextView) findViewById(R.id.extra_lesson_details_description);
        mStatusIcon = (ImageView) findViewById(R.id.extra_lesson_details_status_icon);
        mStatus = (TextView) findViewById(R.id.extra_lesson_details_status);
        mPlace = (TextView) findViewById(R.id.extra_lesson_details_place);
        mDate = (TextView) findViewById(R.id.extra_lesson_details_date);
        mDuration = (TextView) findViewById(R.id.extra_lesson_details_duration);
        mTeacher = (TextView) findViewById(R.id.extra_lesson_details_teacher);
        mAttendance = (TextView) findViewById(R.id.extra_lesson_details_attendance);

        // The views must be bound before this point, because displayInformation writes straight
        // into the fields.
        ExtraLesson item = getIntent().getParcelableExtra(ARG_EXTRA_LESSON);
        if (item != null) {
            displayInformation(item);
        } else {
            Log.e(TAG, "No item was passed; exiting...");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @SuppressLint("SetTextI18n")
    private void displayInformation(ExtraLesson item) {
        mTitle.setText(item.getTitle());
        // A null description hides the view so that no blank row is left in the layout.
        if (item.getDescription() != null) mDescription.setText(item.getDescription());
        else mDescription.setVisibility(View.GONE);

        // The status picks the dot drawable and the text colour: green for scheduled, gray for
        // completed and red for canceled. Any other value keeps the layout defaults, and the
        // status text is still set below.
        switch (item.getStatus()) {
            case SCHEDULED:
                mStatusIcon.setImageResource(R.drawable.oval_green);
                mStatus.setTextColor(getResources().getColor(R.color.extra_lesson_scheduled));
                break;
            case COMPLETED:
                mStatusIcon.setImageResource(R.drawable.oval_gray);
                mStatus.setTextColor(getResources().getColor(R.color.text_gray));
                break;
            case CANCELED:
                mStatusIcon.setImageResource(R.drawable.oval_red);
                mStatus.setTextColor(getResources().getColor(R.color.extra_lesson_canceled));
                break;
        }
        // The label comes from the status itself, so it is set once after the switch for every
        // case.
        mStatus.setText(item.getStatus().getLocalizedString());
        mPlace.setText(item.getPlace());
        mDate.setText(Utils.getTimeString(item.getDate(), false, false));
        // Concatenation turns the duration into text whatever its type, because an int passed
        // straight to setText would be read as a string resource id. The SetTextI18n check
        // suppressed on this method is the lint rule that flags this concatenation.
        mDuration.setText("" + item.getDuration());
        mTeacher.setText(item.getTeacher());
        // Here a resource id is intended: setText(int) loads the attended or not-attended string.
        mAttendance.setText(item.hasAttended() ? R.string.attended : R.string.not_attended);
    }
}
