package ba.bosnasema.smartschool.app.activity;

import android.support.v4.app.Fragment;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.fragment.MessageComposeFragment;

/**
 * Hosts MessageComposeFragment. Sending and discarding finish the activity from the fragment's
 * menu; leaving with back or Up keeps what was typed as a draft.
 */
public class MessageComposeActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new MessageComposeFragment();
    }

    /**
     * Saves the draft before leaving. This is not done in onPause, because discarding finishes the
     * activity and clears the draft, and a later save would bring it back.
     */
    @Override
    public void onBackPressed() {
        MessageComposeFragment fragment = (MessageComposeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        if (fragment != null) fragment.saveData();
        super.onBackPressed();
    }
}
