package ba.bosnasema.smartschool.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Shows the time left until a due time set with {@link #setReferenceTime(long)}, for example
 * "in 2 days"; a due time already passed reads "2 days ago".
 */
public class TimeLeftTextView extends RelativeTimeTextView {

    public TimeLeftTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
