/*
 * One Robolectric test of the news flow for student S1001. It waits for the dashboard to show its
 * news, then taps "more news", which starts NewsActivity with the three dashboard articles in
 * ARG_FIRST_NEWS. Once the news screen reaches the end of its list it fetches the next page, for
 * seven items in all. title reads the title of the view holder at an adapter position.
 */
package ba.bosnasema.smartschool;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.app.activity.NewsActivity;

import static org.junit.Assert.assertEquals;

public class NewsTest extends AppTestCase {

    @Test
    public void moreNewsShowsDashboardNewsThenLoadsNextPageAtEnd() throws Exception {
        MainActivity main = logIn("S1001", "student", STUDENT);
        waitFor(() -> main.findViewById(R.id.dashboard_news_holder).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.dashboard_more_news).performClick();
        Intent intent = delivered(started(main, NewsActivity.class));
        // The extra carries the three articles already shown on the dashboard.
        assertEquals(3, intent.getParcelableArrayListExtra(NewsActivity.ARG_FIRST_NEWS).size());

        // The three articles fit on the screen, so its first layout reaches the end of the list.
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) news.findViewById(R.id.news_recycler_view);
        // Seven items means the next page added four articles to the three passed in.
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        // Measuring and laying out at 480 by 2000 creates holders for positions 0 and 3; title
        // would get null for a position that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals("Winter concert", title(list, 0));
        // Position 3 is the first article of the fetched page.
        assertEquals("School shop is open", title(list, 3));
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_news_title)).getText().toString();
    }
}
