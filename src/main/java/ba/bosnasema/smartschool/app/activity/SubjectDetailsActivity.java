package ba.bosnasema.smartschool.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.fragment.SubjectDetailsFragment;
import ba.bosnasema.smartschool.models.Subject;

/**
 * Hosts SubjectDetailsFragment for the Subject passed under ARG_SUBJECT, titled with the
 * subject's name.
 */
public class SubjectDetailsActivity extends AppCompatActivity {

    public static final String ARG_SUBJECT = "subject";

    //region Lifecycle
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container_secondary_title_toolbar);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Subject subject = getIntent().getParcelableExtra(ARG_SUBJECT);
        if (subject != null) setTitle(subject.getName());

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, SubjectDetailsFragment.newInstance(subject))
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
