package ba.bosnasema.smartschool.common.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a point in time relative to now, for example "in 2 days" or "3 hours ago".
 */
public class RelativeTimeTextView extends TextView {

    public RelativeTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given time (in milliseconds) relative to the current time, in minutes at the
     * finest. The text is not refreshed as time passes.
     */
    public void setReferenceTime(long millis) {
        setText(DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS));
    }
}
