/*
 * Shows the dashboard's marks card. The list arrives in the fragment arguments under ARG_MARKS and
 * is read in onCreate. onCreateView either fills a RecyclerView, sized to hold every item, or
 * shows a message view when the list is null or empty. A ViewSwitcher toggles between the two, and
 * the "more" button, visible only with content, asks MainActivity to open the marks screen.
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
import ba.bosnasema.smartschool.models.DashboardMark;
import ba.bosnasema.smartschool.widget.adapter.DashboardMarksAdapter;

import java.util.ArrayList;
import java.util.List;

public class DashboardMarksCard extends Fragment {

    /**
     * Bundle key for the marks list; DashboardFragment puts the list under this constant.
     */
    public static final String ARG_MARKS = "marks";

    /**
     * Child indexes in the ViewSwitcher layout: content is first, the message second.
     */
    private static final int VIEW_SWITCHER_CONTENT = 0;
    private static final int VIEW_SWITCHER_MESSAGE = 1;

    private View rootView;
    private View mMessageView;
    private View mMoreButton;
    private ViewSwitcher mViewSwitcher;
    private RecyclerView mRecyclerView;
    private DashboardMarksAdapter mAdapter;

    /**
     * Starts empty, but onCreate replaces it with whatever the arguments hold. That is null when
     * the key is missing, which is why onCreateView checks for null.
     */
    private List<DashboardMark> mMarks = new ArrayList<>();

    public DashboardMarksCard() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mMarks = args.getParcelableArrayList(ARG_MARKS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.card_dashboard_marks, container, false);

        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.dashboard_marks_view_switcher);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.dashboard_marks_recycler);
        mRecyclerView.setNestedScrollingEnabled(false);
        mMessageView = rootView.findViewById(R.id.dashboard_marks_message);
        mMoreButton = rootView.findViewById(R.id.dashboard_more);
        // The click handler casts the host to MainActivity, so the card works only inside that
        // activity.
        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openCardMoreActivity(R.id.nav_item_marks);
            }
        });
        // Built with the application context from AppContext rather than the activity.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(AppContext.get());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // With 0 or 1 marks there is nothing to separate; from 2 marks on, a divider with a 64dp
        // left margin goes between rows.
        if (mMarks != null && mMarks.size() > 1) {
            // dividers if there are more than one item
            mRecyclerView.addItemDecoration(
                    new DividerItemDecoration(LinearLayoutManager.VERTICAL,
                            getResources().getDrawable(R.drawable.divider_64dp_left_margin)));
        }

        // fill the list with data and show it
        if (mMarks == null || mMarks.size() == 0) {
            switchToMessage();
        } else {
            // The adapter is only created when there is at least one mark, so in the message state
            // mAdapter stays null.
            mAdapter = new DashboardMarksAdapter(mRecyclerView, mMarks);
            mRecyclerView.setAdapter(mAdapter);
            // The params are changed in place before the view is first laid out, so the first
            // layout already uses the adapter's height.
            mRecyclerView.getLayoutParams().height = mAdapter.getListHeight(); // size the list to fit all items
            switchToContent();
        }

        return rootView;
    }

    /**
     * Content and the "more" button are shown together, and the message view is hidden as well as
     * switched away.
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
