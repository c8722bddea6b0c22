package ba.bosnasema.smartschool.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.fragment.MessageDetailsFragment;
import ba.bosnasema.smartschool.models.Message;

/**
 * Hosts MessageDetailsFragment for the message passed as the "message" extra. The result is left
 * to the fragment, which sets RESULT_OK once the message has been marked as read.
 */
public class MessageDetailsActivity extends AppCompatActivity {

    private static final String TAG = MessageDetailsActivity.class.getSimpleName();

    public static final String ARG_MESSAGE = "message";

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container_secondary_title_toolbar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a message there is nothing to show, so the screen closes at once.
        Message message = getIntent().getParcelableExtra(ARG_MESSAGE);
        if (message == null) {
            Log.e(TAG, "No message passed. Finishing...");
            finish();
            return;
        }

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, MessageDetailsFragment.newInstance(message))
                    .commit();
        }
    }
    //endregion

    //region Navigation
    /**
     * Up behaves like back and returns to the messages list.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    //endregion
}
