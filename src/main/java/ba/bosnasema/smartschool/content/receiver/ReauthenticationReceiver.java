/*
 * Wraps a receiver registered at runtime for the REAUTHENTICATED action and passes each matching
 * broadcast to a listener. Callers pair register with unregister on the same context.
 */
package ba.bosnasema.smartschool.content.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ReauthenticationReceiver extends BroadcastReceiver {

    private Context mContext;
    private ReauthenticationListener mListener;

    public ReauthenticationReceiver(Context context, ReauthenticationListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Returns itself so construction and registration fit in one expression.
     */
    public ReauthenticationReceiver register() {
        mContext.registerReceiver(this, new IntentFilter(SmartSchoolAction.REAUTHENTICATED));
        return this;
    }

    public void unregister() {
        // Android throws IllegalArgumentException if this receiver is not registered, so call this
        // only after register.
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.onReauthenticated();
        }
    }

    public static interface ReauthenticationListener {
        public void onReauthenticated();
    }

}
