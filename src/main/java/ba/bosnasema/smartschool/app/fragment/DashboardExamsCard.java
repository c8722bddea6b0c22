/*
 * Builds the dashboard's exams card from a list of DashboardExam given in the arguments. onCreate
 * takes the list, and onCreateView wires up a RecyclerView, then switches between two states: the
 * list with a more button, or a message when the list is missing or empty. The more button asks
 * MainActivity to open the screen for the exams navigation item.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.common.widget.recyclerview.DividerItemDecoration;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.DashboardExam;
import ba.bosnasema.smartschool.widget.adapter.DashboardExamsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Dashboard exams cards for the main activity. Contains the entire exams card, including
 * a list of upcoming exams.
 */
public class DashboardExamsCard extends Fragment {

    /**
     * Key under which the creator puts an ArrayList of DashboardExam.
     */
    public static final String ARG_EXAMS = "exams";

    /**
     * Child indexes of mViewSwitcher; they have to match the order of its children in the layout.
     */
    private static final int VIEW_SWITCHER_CONTENT = 0;
    private static final int VIEW_SWITCHER_MESSAGE = 1;

    /**
     * Empty when no arguments exist, and null if the arguments come without the key; both end in
     * the message state.
     */
    private List<DashboardExam> mExams = new ArrayList<>();
    private DashboardExamsAdapter mAdapter;

    private ViewSwitcher mViewSwitcher;
    private RecyclerView mRecyclerView;
    private View mMessageView;
    private View mMoreButton;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mExams = args.getParcelableArrayList(ARG_EXAMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.card_dashboard_exams, container, false);

        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.dashboard_exams_view_switcher);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.dashboard_exams_recycler);
        // With nested scrolling disabled, the card's list moves with the surrounding dashboard
        // scroll.
        mRecyclerView.setNestedScrollingEnabled(false);
        mMessageView  = rootView.findViewById(R.id.dashboard_exams_message);
        mMoreButton = rootView.findViewById(R.id.dashboard_more);
        mMoreButton.setOnClickListener(new View.OnClickListener() {
            // The cast requires the host to be a MainActivity, which gets the exams navigation
            // item id.
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openCardMoreActivity(R.id.nav_item_exams);
            }
        });

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(AppContext.get());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Add dividers only when there is more than one item.
        if(mExams != null && mExams.size() > 1) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL,
                    getResources().getDrawable(R.drawable.divider_64dp_left_margin)));
        }

        // Both a null list and an empty list show the message; anything else gets a new adapter.
        if (mExams == null || mExams.size() == 0) {
            switchToMessage();
        } else {
            mAdapter = new DashboardExamsAdapter(mRecyclerView, mExams);
            mRecyclerView.setAdapter(mAdapter);

            switchToContent();
        }

        return rootView;
    }

    /**
     * The message and the more button are mutually exclusive, matching the switcher's displayed
     * child.
     */
    private void switchToContent() {
        mMessageView.setVisibility(View.GONE);
        mMoreButton.setVisibility(View.VISIBLE);

        mViewSwitcher.setDisplayedChild(VIEW_SWITCHER_CONTENT);
    }

    private void switchToMessage() {
        mMessageView.setVisibility(View.VISIBLE);
        mMoreButton.setVisibility(View.GONE);

        mViewSwitcher.setDisplayedChild(VIEW_SWITCHER_MESSAGE);
    }
}
