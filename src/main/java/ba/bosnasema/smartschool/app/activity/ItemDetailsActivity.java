package ba.bosnasema.smartschool.app.activity;

import android.support.v4.app.Fragment;

import ba.bosnasema.smartschool.app.fragment.ItemDetailsFragment;

/**
 * Hosts ItemDetailsFragment for the item (Mark, Absence, Homework or Exam) passed under ARG_ITEM;
 * a mark also needs its subject's name under ARG_SUBJECT. The fragment sets the title.
 */
public class ItemDetailsActivity extends FragmentHostActivity {

    public static final String ARG_ITEM = "item";
    public static final String ARG_SUBJECT = "subject";

    /**
     * The extras are mapped through newInstance because the fragment keeps its item under a
     * different key than the intent does.
     */
    @Override
    protected Fragment createFragment() {
        return ItemDetailsFragment.newInstance(getIntent().getStringExtra(ARG_SUBJECT),
                getIntent().getParcelableExtra(ARG_ITEM));
    }
}
