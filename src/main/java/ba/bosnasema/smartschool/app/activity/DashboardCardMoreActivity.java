/*
 * Shows one dashboard section on its own screen. The caller puts a navigation item id into the
 * intent under ARG_ITEM_ID, and onCreate maps that id to a marks, absences, exams or homework
 * fragment, sets the matching title and places the fragment in the container. The toolbar shadow
 * is hidden for marks and absences and kept for exams and homework. The toolbar bound in onCreate
 * is handed out through getSecondaryTitleToolbar.
 */
package ba.bosnasema.smartschool.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.fragment.AbsencesFragment;
import ba.bosnasema.smartschool.app.fragment.ExamsFragment;
import ba.bosnasema.smartschool.app.fragment.HomeworkFragment;
import ba.bosnasema.smartschool.app.fragment.MarksFragment;
import ba.bosnasema.smartschool.common.widget.SecondaryTitleToolbar;

public class DashboardCardMoreActivity extends AppCompatActivity implements SecondaryTitleToolbarActivity {

    public static final String ARG_ITEM_ID = "item_id";

    /**
     * Set in onCreate, so getSecondaryTitleToolbar returns null if it is called before onCreate
     * has run.
     */
    private SecondaryTitleToolbar mToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container_secondary_title_toolbar);

        mToolbar = (SecondaryTitleToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        View toolbarShadow = findViewById(R.id.toolbar_shadow);
        boolean showToolbarShadow = true;

        // -1 stands for a missing extra, so a real item id must never be -1. Without an id the
        // activity logs an error and finishes.
        int id = getIntent().getIntExtra(ARG_ITEM_ID, -1);
        if (id != -1) {
            Fragment fragment = null;
            // An id outside the four cases leaves fragment null and the shadow visible, so the
            // activity stays open with an empty container and the default title.
            switch (id) {
                case R.id.nav_item_marks:
                    fragment = new MarksFragment();
                    setTitle(R.string.title_marks);
                    showToolbarShadow = false;
                    break;
                case R.id.nav_item_absences:
                    fragment = new AbsencesFragment();
                    setTitle(R.string.title_absences);
                    showToolbarShadow = false;
                    break;
                case R.id.nav_item_exams:
                    fragment = new ExamsFragment();
                    setTitle(R.string.title_exams);
                    showToolbarShadow = true;
                    break;
                case R.id.nav_item_homework:
                    fragment = new HomeworkFragment();
                    setTitle(R.string.title_homework);
                    showToolbarShadow = true;
                    break;
            }
            if (!showToolbarShadow) toolbarShadow.setVisibility(View.GONE);
            if (fragment != null)
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        } else {
            Log.e(getClass().getSimpleName(), "No item id passed. Finishing...");
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed to the Back handling, so it closes this screen in back-stack order rather
        // than opening a declared parent activity.
        super.onBackPressed();
        return true;
    }

    @Override
    public SecondaryTitleToolbar getSecondaryTitleToolbar() {
        return mToolbar;
    }
}
