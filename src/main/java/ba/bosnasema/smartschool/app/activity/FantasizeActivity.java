/*
 * Lists the subjects passed in the intent through a FantasizeAdapter and shows their average mark.
 * onCreate prepares the RecyclerView, reads the subjects and sends them through onItemsGet, which
 * either installs the adapter and computes the average or switches the flipper to an error view.
 * The adapter reports edits back through onMarksChanged, and the average is then recomputed from
 * the same subject list.
 */
package ba.bosnasema.smartschool.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.common.widget.recyclerview.DividerItemDecoration;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.Subject;
import ba.bosnasema.smartschool.models.utils.MarkUtils;
import ba.bosnasema.smartschool.widget.adapter.FantasizeAdapter;

import java.util.List;

import tr.xip.errorview.ErrorView;

public class FantasizeActivity extends AppCompatActivity implements FantasizeAdapter.OnMarksChangedListener {

    public static final String ARG_SUBJECTS = "subjects";

    /**
     * These are child indices of the ViewFlipper, so they must follow the order of its children in
     * the layout.
     */
    private static final int FLIPPER_CONTENT = 0;
    private static final int FLIPPER_ERROR_VIEW = 1;

    private RecyclerView mSubjectsRecyclerView;
    private TextView mFinalMark;

    private ErrorView mErrorView;
    private ViewFlipper mFlipper;

    /**
     * The adapter receives this same list instance, so the average sees any change made to these
     * subjects through the adapter.
     */
    private List<Subject> mSubjects;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fantasize);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSubjectsRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mFinalMark = (TextView) findViewById(R.id.final_mark);
        mFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        mErrorView = (ErrorView) findViewById(R.id.error_view);

        setUpRecyclerView();
        mSubjects = getIntent().getExtras().getParcelableArrayList(ARG_SUBJECTS);
        onItemsGet(mSubjects);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void setUpRecyclerView() {
        // Builds a vertical list with a divider between rows; the divider's orientation must match
        // the layout manager's.
        RecyclerView.LayoutManager llm = new LinearLayoutManager(AppContext.get());
        mSubjectsRecyclerView.setLayoutManager(llm);
        mSubjectsRecyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL));
    }

    public void onItemsGet(List<Subject> list) {
        // A missing extra and an empty list both end in onItemsBad, so the error view covers
        // either case.
        if (list != null) onItemsOk(list);
        else onItemsBad();
    }

    public void onItemsOk(List<Subject> list) {
        if (list != null) {
            mSubjects = list;
            if (mSubjects.size() != 0) {
                // This activity is passed as the adapter's change listener, which is how mark
                // edits reach onMarksChanged.
                mSubjectsRecyclerView.setAdapter(new FantasizeAdapter(mSubjects, this));
                recalculateFinalMark();
                mFlipper.setDisplayedChild(FLIPPER_CONTENT);
            } else onItemsBad();
        }
    }

    public void onItemsBad() {
        // Retry is hidden because this screen has no way to reload the subjects.
        mErrorView.setConfig(ErrorView.Config.create()
                .image(R.drawable.ic_mark_white_200dp)
                .title(getString(R.string.info_fantasize_error_title))
                .subtitle(getString(R.string.info_fantasize_error_subtitle))
                .retryVisible(false)
                .build());
        mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);
    }

    @Override
    public void onMarksChanged() {
        recalculateFinalMark();
    }

    private void recalculateFinalMark() {
        // MarkUtils computes the average over all subjects and shortens it for display. This runs
        // once on load and again after each reported change.
        mFinalMark.setText(MarkUtils.shortenMark(MarkUtils.calculateSubjectsAverageFromMarks(mSubjects)));
    }
}
