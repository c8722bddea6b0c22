/*
 * Shows the details of one Mark, Absence, Homework or Exam that arrives as a Parcelable in the
 * fragment arguments. newInstance stores the optional subject and the item in the arguments
 * bundle; onCreateView reads them back and calls setUpLayout. setUpLayout fills the shared text
 * and image views by the item's runtime type, then calls a switchTo method that sets the activity
 * title and hides rows that do not apply. setUpScrollView then hooks whichever scroll view the
 * current orientation provides. Each scroll or layout pass shifts the flipper by a damped share of
 * the scroll, and the last applied offset is kept in fields so only the change is applied.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.common.widget.ObservableHorizontalScrollView;
import ba.bosnasema.smartschool.common.widget.ObservableScrollView;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.Absence;
import ba.bosnasema.smartschool.models.Exam;
import ba.bosnasema.smartschool.models.Homework;
import ba.bosnasema.smartschool.models.Mark;

import tr.xip.markview.MarkView;

/** A fragment representing a single Item. */
public class ItemDetailsFragment extends Fragment {

    /**
     * The key of the subject name shown for a {@link Mark}. This is a String
     */
    public static final String ARG_SUBJECT = "subject";
    /**
     * Key for the item itself; despite the "mark" value it carries any of the four item types.
     */
    public static final String ARG_ITEM = "mark";
    /**
     * Child indices of the ViewFlipper. Only FLIPPER_MARKVIEW is set explicitly; the other item
     * types stay on the flipper's initial child, which is the image at index 0.
     */
    private static final int FLIPPER_VALUE = 0, FLIPPER_MARKVIEW = 1;
    private static final String TAG = ItemDetailsFragment.class.getSimpleName();
    /**
     * Share of the scroll distance applied to the flipper, e.g. scrollY 100 gives a damped scroll
     * of (int) 60.0 = 60.
     */
    private static final float DAMPING = 0.6f;
    private ObservableScrollView mObservableScrollView;
    private ObservableHorizontalScrollView mObservableHorizontalScrollView;
    private ViewFlipper mFlipper;
    private ImageView mValue;
    private MarkView mMarkValue;
    private TextView mDescription, mSubject, mAddedBy, mDate, mType, mLesson;
    private TextView mAddedByTitle, mDateTitle, mTypeTitle, mLessonTitle, mDescriptionTitle;
    private View mRootView;
    private View mAddedByHolder, mLessonHolder, mDescriptionHolder;
    /**
     * -1 means not yet seen, so the first real measurement always differs and is recorded.
     */
    private int mLastFlipperHeight = -1, mLastFlipperWidth = -1;
    /**
     * Set by the first layout pass that finds a nonzero flipper size; until then the damped scroll
     * is applied but not remembered.
     */
    private boolean mFirstGlobalLayoutPerformed, mFirstHorizontalGlobalLayoutPerformed;
    /**
     * Damped offset already applied to the flipper, in pixels. The offset methods move the view
     * relative to where it is, so only the difference from this value may be applied.
     */
    private int mLastDampedScroll, mLastHorizontalDampedScroll;

    public ItemDetailsFragment() {}

    /**
     * Same as the two-argument form with a null subject.
     */
    public static ItemDetailsFragment newInstance(Parcelable parcelable) {
        return newInstance(null, parcelable);
    }

    /**
     * The subject may be null; a Mark then shows no subject name.
     */
    public static ItemDetailsFragment newInstance(String subject, Parcelable parcelable) {
        // The item detail fragment displays details for one item
        ItemDetailsFragment fragment = new ItemDetailsFragment();
        // The subject is stored even when null; arguments are kept with the fragment, so the item
        // is available again after it is recreated.
        Bundle args = new Bundle();
        args.putString(ARG_SUBJECT, subject);
        args.putParcelable(ARG_ITEM, parcelable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_item_details, container, false);

        // Check which orientation we are in and initiate the scrollview
        int orientation = getResources().getConfiguration().orientation;
        // At most one of the two scroll view fields is assigned; for any other orientation value
        // both stay null and setUpScrollView hooks nothing.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mObservableScrollView = (ObservableScrollView) mRootView.findViewById(R.id.item_details_scrollview);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mObservableHorizontalScrollView = (ObservableHorizontalScrollView) mRootView.findViewById
                    (R.id.item_details_horizontalscrollview);
        }

        // Get views
        mFlipper = (ViewFlipper) mRootView.findViewById(R.id.item_details_flipper);
        mValue = (ImageView) mRootView.findViewById(R.id.item_details_value);
        mMarkValue = (MarkView) mRootView.findViewById(R.id.item_details_mark_value);
        mSubject = (TextView) mRootView.findViewById(R.id.item_details_subject);
        mAddedBy = (TextView) mRootView.findViewById(R.id.item_details_author);
        mDate = (TextView) mRootView.findViewById(R.id.item_details_date);
        mType = (TextView) mRootView.findViewById(R.id.item_details_type);
        mLesson = (TextView) mRootView.findViewById(R.id.item_details_lesson);
        mDescription = (TextView) mRootView.findViewById(R.id.item_details_description);
        mAddedByHolder = mRootView.findViewById(R.id.item_details_added_by_holder);
        mLessonHolder = mRootView.findViewById(R.id.item_details_lesson_holder);
        mDescriptionHolder = mRootView.findViewById(R.id.item_details_description_holder);
        mAddedByTitle = (TextView) mRootView.findViewById(R.id.item_details_author_title);
        mDateTitle = (TextView) mRootView.findViewById(R.id.item_details_date_title);
        mTypeTitle = (TextView) mRootView.findViewById(R.id.item_details_type_title);
        mLessonTitle = (TextView) mRootView.findViewById(R.id.item_details_lesson_title);
        mDescriptionTitle = (TextView) mRootView.findViewById(R.id.item_details_description_title);

        // Both stay null when the fragment has no arguments, which leads to the empty-layout
        // branch below.
        Parcelable item = null;
        String subject = null;
        if (getArguments() != null) { // Should never be null
            subject = getArguments().getString(ARG_SUBJECT);
            item = getArguments().getParcelable(ARG_ITEM);
        }

        // With no item the inflated layout is returned as it is and no scroll listeners are
        // registered.
        if (item == null) {
            Log.e(TAG, "No item was passed.");

            // Show an empty layout
        } else {
            // Set up all the views
            setUpLayout(subject, item);

            // Observe the vertical or horizontal scrollview so the flipper can follow the scroll
            setUpScrollView();
        }

        return mRootView;
    }

    /**
     * Chooses a branch by the item's runtime type; any other type throws IllegalArgumentException,
     * which propagates out of onCreateView. Each branch writes into the same shared views and then
     * calls a switchTo method to adjust visibility and the title.
     */
    private void setUpLayout(String subject, Parcelable object) {
        if (object instanceof Mark) {
            Mark mark = (Mark) object;

            switchToMark();

            mMarkValue.setMark(mark.getValue());
            mSubject.setText(subject);
            mAddedBy.setText(mark.getTeacher());
            mDate.setText(Utils.getTimeString(mark.getDate(), false, false));
            mType.setText(mark.getType());
            mDescription.setText(mark.getDescription());

            // The stroke color is read after setMark, so the titles take the MarkView's color as
            // it stands once this mark is set.
            mAddedByTitle.setTextColor(mMarkValue.getStrokeColor());
            mDateTitle.setTextColor(mMarkValue.getStrokeColor());
            mTypeTitle.setTextColor(mMarkValue.getStrokeColor());
            mDescriptionTitle.setTextColor(mMarkValue.getStrokeColor());
        } else if (object instanceof Absence) {
            Absence absence = (Absence) object;

            // Excused absences show a green oval with a done icon, unexcused ones a red oval with
            // a close icon.
            mValue.setBackgroundResource(absence.isExcused() ? R.drawable.oval_green : R.drawable.oval_red);
            mValue.setImageResource(absence.isExcused() ? R.drawable.ic_done_black_48dp : R.drawable.ic_close_black_48dp);

            mDate.setText(Utils.getTimeString(absence.getDate(), false, false));
            mType.setText(absence.getTypeString(AppContext.get()));
            String[] lessons = getResources().getStringArray(R.array.numbered_lessons);
            // Lessons are numbered from 1, so lesson 1 maps to index 0 of the array; a lesson of 0
            // or above the array length throws ArrayIndexOutOfBoundsException.
            mLesson.setText(lessons[absence.getLesson() - 1]);

            // The title color follows the same excused/unexcused split as the icon above.
            int color = !absence.isExcused() ? getResources().getColor(R.color.absence_unexcused) : getResources().getColor(R.color.absence_excused);
            mDateTitle.setTextColor(color);
            mTypeTitle.setTextColor(color);
            mLessonTitle.setTextColor(color);

            switchToAbsence();
        } else if (object instanceof Homework) {
            Homework homework = (Homework) object;

            // Homework and Exam fill the same four views, with the subject taken from the item
            // rather than from the argument; they differ only in their date getter, title and
            // icon.
            mSubject.setText(homework.getSubject());
            mDescription.setText(homework.getTopic());
            mType.setText(homework.getType());
            mDate.setText(Utils.getTimeString(homework.getDueDate(), false, false));

            switchToHomework();
        } else if (object instanceof Exam) {
            Exam exam = (Exam) object;

            mSubject.setText(exam.getSubject());
            mDescription.setText(exam.getTopic());
            mType.setText(exam.getType());
            mDate.setText(Utils.getTimeString(exam.getDate(), false, false));

            switchToExam();
        } else {
            throw new IllegalArgumentException("Item must be one of Mark, Absence, Homework, or Exam.");
        }
    }

    /**
     * For marks only the lesson row is hidden, so author, subject, date, type and description stay
     * visible.
     */
    private void switchToMark() {
        getActivity().setTitle(R.string.title_mark_details);

        mFlipper.setDisplayedChild(FLIPPER_MARKVIEW);
        mLessonHolder.setVisibility(View.GONE);
    }

    /**
     * Absences hide the author, description and subject but keep the lesson row, and the flipper
     * is left on the image child.
     */
    private void switchToAbsence() {
        getActivity().setTitle(R.string.title_absence_details);

        mAddedByHolder.setVisibility(View.GONE);
        mDescriptionHolder.setVisibility(View.GONE);
        mSubject.setVisibility(View.GONE);
    }

    /**
     * The description row is relabelled as the topic, and the image child gets the accent oval
     * with an assignment icon.
     */
    private void switchToHomework() {
        getActivity().setTitle(R.string.title_homework_details);

        mAddedByHolder.setVisibility(View.GONE);
        mLessonHolder.setVisibility(View.GONE);

        mDescriptionTitle.setText(R.string.item_details_title_topic);
        mValue.setBackgroundResource(R.drawable.oval_accent);
        mValue.setImageResource(R.drawable.ic_assignment_black_48dp);
    }

    /**
     * Same as switchToHomework apart from the title and icon.
     */
    private void switchToExam() {
        getActivity().setTitle(R.string.title_exam_details);

        mAddedByHolder.setVisibility(View.GONE);
        mLessonHolder.setVisibility(View.GONE);

        mDescriptionTitle.setText(R.string.item_details_title_topic);
        mValue.setBackgroundResource(R.drawable.oval_accent);
        mValue.setImageResource(R.drawable.ic_assignment_late_black_48dp);
    }

    /**
     * Both listeners of each scroll view feed the same handler. The global layout listener is
     * never removed, so the current scroll is reapplied on every layout pass, not just the first.
     */
    private void setUpScrollView() {
        if (mObservableScrollView != null) {
            mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onScrollChange(mObservableScrollView.getScrollY());
                    int flipperHeight = mFlipper.getHeight();
                    // The flag flips only once the flipper has a nonzero height, meaning it has
                    // been measured.
                    if (!mFirstGlobalLayoutPerformed && flipperHeight != 0) {
                        updateFlipperHeight(flipperHeight);
                        mFirstGlobalLayoutPerformed = true;
                    }
                }
            });
            // Touch down and up events are ignored; only the scroll position drives the flipper.
            mObservableScrollView.setCallbacks(new ObservableScrollView.Callbacks() {
                @Override
                public void onUpOrCancelMotionEvent() {
                    // no-op
                }

                @Override
                public void onDownMotionEvent() {
                    // no-op
                }

                @Override
                public void onScrollChanged(int scrollY) {
                    onScrollChange(scrollY);
                }
            });
        }

        // Landscape mirror of the block above, using the X scroll and the flipper's width.
        if (mObservableHorizontalScrollView != null) {
            mObservableHorizontalScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onHorizontalScrollChanged(mObservableHorizontalScrollView.getScrollX());
                    int flipperWidth = mFlipper.getWidth();
                    if (!mFirstHorizontalGlobalLayoutPerformed && flipperWidth != 0) {
                        updateFlipperWidth(flipperWidth);
                        mFirstHorizontalGlobalLayoutPerformed = true;
                    }
                }
            });
            mObservableHorizontalScrollView.setCallbacks(new ObservableHorizontalScrollView.Callbacks() {
                @Override
                public void onUpOrCancelMotionEvent() {
                    // no-op
                }

                @Override
                public void onDownMotionEvent() {
                    // no-op
                }

                @Override
                public void onScrollChanged(int scrollX) {
                    onHorizontalScrollChanged(scrollX);
                }
            });
        }
    }

    /**
     * Moves the flipper by the change in damped scroll since the last recorded value. Before the
     * first measured layout, mLastDampedScroll stays 0, so each call offsets by the full damped
     * amount relative to 0.
     */
    private void onScrollChange(int scrollY) {
        int flipperHeight = mFlipper.getHeight();
        if (flipperHeight != mLastFlipperHeight) {
            updateFlipperHeight(flipperHeight);
        }

        // Calculate the new scroll value
        int dampedScroll = (int) (DAMPING * scrollY);
        // Example: last damped scroll 60 and scrollY 150 give dampedScroll 90 and offset -30.
        int offset = mLastDampedScroll - dampedScroll;

        // The offset is negated, so the -30 above moves the flipper down by 30. After a total
        // scroll of 150 the flipper is offset down by 90, so on screen it rises only 60, which is
        // 40% of the scroll.
        mFlipper.offsetTopAndBottom(-offset);

        if (mFirstGlobalLayoutPerformed) {
            mLastDampedScroll = dampedScroll;
        }
    }

    /**
     * Only the cached value is stored; it is read only for the change check in onScrollChange.
     */
    private void updateFlipperHeight(int height) {
        mLastFlipperHeight = height;
    }

    /**
     * Horizontal counterpart of onScrollChange, using the flipper's width and left/right offsets.
     */
    private void onHorizontalScrollChanged(int scrollX) {
        int flipperWidth = mFlipper.getWidth();
        if (flipperWidth != mLastFlipperWidth) {
            updateFlipperWidth(flipperWidth);
        }

        // Calculate the new scroll value
        int dampedScroll = (int) (DAMPING * scrollX);
        int offset = mLastHorizontalDampedScroll - dampedScroll;

        mFlipper.offsetLeftAndRight(-offset);

        if (mFirstHorizontalGlobalLayoutPerformed) {
            mLastHorizontalDampedScroll = dampedScroll;
        }
    }

    /**
     * Stores the width only; it is read just for the change check in onHorizontalScrollChanged.
     */
    private void updateFlipperWidth(int width) {
        mLastFlipperWidth = width;
    }

    /**
     * No extra state is saved; the item is read again from the arguments when the view is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
