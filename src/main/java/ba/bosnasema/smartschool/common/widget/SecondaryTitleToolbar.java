/*
 * Adds a second single-line white title to the toolbar beside the standard title. It is created
 * hidden and is shown or hidden through setSecondaryTitleVisible. Its horizontal place is set by
 * translation, worked out from a screen x coordinate and the pixel width of the main title.
 */
package ba.bosnasema.smartschool.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import ba.bosnasema.smartschool.common.utils.Utils;

public class SecondaryTitleToolbar extends Toolbar {

    private TextView mSecondaryTitle;

    public SecondaryTitleToolbar(Context context) {
        super(context);
        init();
    }

    public SecondaryTitleToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SecondaryTitleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mSecondaryTitle = new TextView(getContext());

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        mSecondaryTitle.setLayoutParams(params);
        mSecondaryTitle.setTextSize(20f);
        mSecondaryTitle.setSingleLine();
        mSecondaryTitle.setEllipsize(TextUtils.TruncateAt.END);
        mSecondaryTitle.setTextColor(Color.WHITE);
        // Starts hidden, so setting text alone shows nothing until setSecondaryTitleVisible(true)
        // is called.
        mSecondaryTitle.setVisibility(GONE);
        mSecondaryTitle.setGravity(Gravity.CENTER_VERTICAL);
        mSecondaryTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        addView(mSecondaryTitle);
    }

    public void setSecondaryTitle(String title) {
        mSecondaryTitle.setText(title);
    }

    public String getSecondaryTitle() {
        return mSecondaryTitle.getText().toString();
    }

    public void setSecondaryTitleVisible(boolean visible) {
        mSecondaryTitle.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shifts the secondary title left by the measured main title width plus a 66 dp offset; with
     * left 300 px, a 120 px title and 66 dp equal to 132 px, the translation is 48 px.
     */
    public void setSecondaryTitleLeftRelativeToScreen(int left) {
        Rect bounds = new Rect();
        Paint textPaint = mSecondaryTitle.getPaint();
        // Measures the main title with the secondary title's paint, so the width is for the 20 sp
        // medium font.
        textPaint.getTextBounds(getTitle().toString(), 0, getTitle().length(), bounds);
        int titleWidth = bounds.width();

        mSecondaryTitle.setTranslationX(left - titleWidth - Utils.dpToPx(66.0f));
    }

}
