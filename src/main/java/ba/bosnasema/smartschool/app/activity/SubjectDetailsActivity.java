/*
 * Reads the Subject extra twice: for the fragment, which the host creates only without saved
 * state, and for the title. createFragment runs inside super.onCreate, so before the title is set.
 */
package ba.bosnasema.smartschool.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import ba.bosnasema.smartschool.app.fragment.SubjectDetailsFragment;
import ba.bosnasema.smartschool.models.Subject;

/**
 * Hosts SubjectDetailsFragment for the Subject passed under ARG_SUBJECT, titled with the
 * subject's name.
 */
public class SubjectDetailsActivity extends FragmentHostActivity {

    public static final String ARG_SUBJECT = "subject";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast and getName need the extra to be present. This runs after the host has
        // installed the toolbar as the action bar.
        setTitle(((Subject) getIntent().getParcelableExtra(ARG_SUBJECT)).getName());
    }

    @Override
    protected Fragment createFragment() {
        return SubjectDetailsFragment.newInstance((Subject) getIntent().getParcelableExtra(ARG_SUBJECT));
    }
}
