/*
 * Reads the Subject extra twice: once to build the fragment and once for the title. createFragment
 * runs inside super.onCreate, and only when there is no saved state, so it runs before the title
 * is set.
 */
package ba.bosnasema.smartschool.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import ba.bosnasema.smartschool.app.fragment.CriterionSubjectDetailsFragment;
import ba.bosnasema.smartschool.models.Subject;

/**
 * Hosts CriterionSubjectDetailsFragment for the Subject passed under
 * {@link CriterionSubjectDetailsFragment#ARG_SUBJECT}, titled with the subject's name.
 */
public class CriterionSubjectDetailsActivity extends FragmentHostActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast and getName need the extra to be present. The title goes to the action bar that
        // the host's onCreate has just installed, and it is set again on every recreation.
        setTitle(((Subject) getIntent().getParcelableExtra(CriterionSubjectDetailsFragment.ARG_SUBJECT)).getName());
    }

    @Override
    protected Fragment createFragment() {
        return CriterionSubjectDetailsFragment.newInstance(
                (Subject) getIntent().getParcelableExtra(CriterionSubjectDetailsFragment.ARG_SUBJECT));
    }
}
