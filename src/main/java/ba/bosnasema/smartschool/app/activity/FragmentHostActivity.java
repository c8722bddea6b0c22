package ba.bosnasema.smartschool.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import ba.bosnasema.smartschool.R;

/**
 * Hosts the one fragment that {@link #createFragment()} gives, under a toolbar whose Up acts as
 * back. The fragment is added on the first creation only: a recreated activity gets it back from
 * the fragment manager.
 */
public abstract class FragmentHostActivity extends AppCompatActivity {

    //region Lifecycle
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container_secondary_title_toolbar);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, createFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    //endregion

    protected abstract Fragment createFragment();
}
