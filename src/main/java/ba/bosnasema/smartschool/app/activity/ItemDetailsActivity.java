package ba.bosnasema.smartschool.app.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.fragment.ItemDetailsFragment;

/**
 * Hosts ItemDetailsFragment for the item (Mark, Absence, Homework or Exam) passed under ARG_ITEM;
 * a mark also needs its subject's name under ARG_SUBJECT. The fragment sets the title.
 */
public class ItemDetailsActivity extends AppCompatActivity {

    public static final String ARG_ITEM = "item";
    public static final String ARG_SUBJECT = "subject";

    //region Lifecycle
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container_secondary_title_toolbar);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extras are mapped through newInstance because the fragment keeps its item under a
        // different key than the intent does.
        if (savedInstanceState == null) {
            String subject = getIntent().getStringExtra(ARG_SUBJECT);
            Parcelable item = getIntent().getParcelableExtra(ARG_ITEM);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, ItemDetailsFragment.newInstance(subject, item))
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    //endregion
}
