// A small stand-in for the MarkView library (tr.xip.markview, not served by any registry),
// written for this project.
package tr.xip.markview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a mark (1 to 5) as its number inside a ring, both in the colour of the mark. A mark
 * outside 1 to 5 shows "?" in grey. Without an exact size it is 40dp square.
 */
public class MarkView extends View {

    private static final int MAX_MARK = 5;
    private static final int[] sStrokeColors = {0xFFD32F2F, 0xFFF57C00, 0xFFFBC02D, 0xFF7CB342, 0xFF388E3C};
    private static final int INVALID_COLOR = 0xFF9E9E9E;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMark;

    public MarkView(Context context) {
        this(context, null);
    }

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    public void setMark(int mark) {
        mMark = mark;
        invalidate();
    }

    public int getMark() {
        return mMark;
    }

    /**
     * The colour of the current mark, grey when the mark is invalid.
     */
    public int getStrokeColor() {
        return isValid() ? sStrokeColors[mMark - 1] : INVALID_COLOR;
    }

    private boolean isValid() {
        return mMark > 0 && mMark <= MAX_MARK;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        mRingPaint.setColor(getStrokeColor());
        mRingPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, (size - stroke) / 2, mRingPaint);

        mTextPaint.setColor(getStrokeColor());
        mTextPaint.setTextSize(size * 0.45f);
        float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(isValid() ? String.valueOf(mMark) : "?", cx, baseline, mTextPaint);
    }
}
