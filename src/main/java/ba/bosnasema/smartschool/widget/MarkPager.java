/*
 * A horizontal control that shows a mark between left and right arrows. Both constructors call
 * init, which inflates the layout into this view and wires the arrows. Each arrow press moves the
 * mark by one, staying between 1 and MAX_MARK, then notifies the optional listener.
 */
package ba.bosnasema.smartschool.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ba.bosnasema.smartschool.R;

import tr.xip.markview.MarkView;

public class MarkPager extends LinearLayout {

    /**
     * Upper bound for arrow steps. The lower bound of 1 is fixed in left.
     */
    private static final int MAX_MARK = 5;

    public interface OnMarkChangedListener {
        void onMarkChanged();
    }

    private MarkView mMark;
    private View mLeft;
    private View mRight;
    private OnMarkChangedListener mListener;

    public MarkPager(Context context) {
        super(context);
        init();
    }

    public MarkPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnMarkChangedListener(OnMarkChangedListener listener) {
        this.mListener = listener;
    }

    @SuppressLint("SetTextI18n")
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the layout to this view makes its children searchable through findViewById
        // below.
        inflater.inflate(R.layout.view_markpager, this, true);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mLeft = findViewById(R.id.left);
        mRight = findViewById(R.id.right);
        mMark = (MarkView) findViewById(R.id.mark);

        mLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                left();
            }
        });
        mRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                right();
            }
        });
    }

    private void left() {
        // Clamps at 1: a mark of 3 becomes 2, and a mark of 1 stays 1.
        mMark.setMark(Math.max(mMark.getMark() - 1, 1));
        notifyMarkChange();
    }

    private void right() {
        mMark.setMark(Math.min(mMark.getMark() + 1, MAX_MARK));
        notifyMarkChange();
    }

    /**
     * Sets the mark directly, with no clamping and no listener call. Only arrow presses notify.
     */
    public void setMark(int mark) {
        mMark.setMark(mark);
    }

    public int getMark() {
        return mMark.getMark();
    }

    private void notifyMarkChange() {
        if (mListener != null) {
            mListener.onMarkChanged();
        }
    }
}
