package ba.bosnasema.smartschool.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.fragment.MessageComposeFragment;

/**
 * Hosts MessageComposeFragment. Sending and discarding finish the activity from the fragment's
 * menu; leaving with back or Up keeps what was typed as a draft.
 */
public class MessageComposeActivity extends AppCompatActivity {

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container_secondary_title_toolbar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A recreated activity gets its fragment, with its typed text, back from the fragment
        // manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new MessageComposeFragment())
                    .commit();
        }
    }
    //endregion

    //region Navigation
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

    /**
     * Up behaves like back, so it keeps the draft too.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    //endregion
}
