package ba.bosnasema.smartschool.app.activity;

import android.support.v4.app.Fragment;

import ba.bosnasema.smartschool.app.fragment.MessageDetailsFragment;
import ba.bosnasema.smartschool.models.Message;

/**
 * Hosts MessageDetailsFragment for the message passed as the "message" extra. The result is left
 * to the fragment, which sets RESULT_OK once the message has been marked as read.
 */
public class MessageDetailsActivity extends FragmentHostActivity {

    public static final String ARG_MESSAGE = "message";

    @Override
    protected Fragment createFragment() {
        return MessageDetailsFragment.newInstance((Message) getIntent().getParcelableExtra(ARG_MESSAGE));
    }
}
