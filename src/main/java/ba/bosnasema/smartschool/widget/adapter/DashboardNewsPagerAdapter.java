/*
 * Builds each page on demand. instantiateItem inflates the layout, fills it from the article at
 * that position, adds it to the container and returns the page view itself as the key. destroyItem
 * removes that view, and isViewFromObject can match by identity because the key and the page are
 * the same object.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.models.NewsArticle;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pages of the dashboard's news slider, one per article: its image (loaded by Picasso, skipped
 * when the article has none), title and short text.
 */
public class DashboardNewsPagerAdapter extends PagerAdapter {

    private Activity mActivity;
    private List<NewsArticle> mNews;

    public DashboardNewsPagerAdapter(Activity activity, List<NewsArticle> news) {
        mActivity = activity;
        mNews = news;
    }

    @Override
    public int getCount() {
        return mNews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false so the page is added explicitly below, while the
        // container's layout params still apply.
        View page = LayoutInflater.from(mActivity)
                .inflate(R.layout.item_news_dashboard, container, false);
        NewsArticle article = mNews.get(position);

        ImageView image = (ImageView) page.findViewById(R.id.item_news_dashboard_image);
        String url = article.getImage();
        // Null and empty urls both skip the load, leaving the image view as the layout defines it.
        // Each page is freshly inflated, so no old image can linger.
        if (url != null && !url.isEmpty()) {
            Picasso.with(mActivity).load(url).into(image);
        }
        ((TextView) page.findViewById(R.id.item_news_dashboard_title)).setText(article.getTitle());
        ((TextView) page.findViewById(R.id.item_news_dashboard_text)).setText(article.getShortText());

        // PagerAdapter expects instantiateItem to add the view itself; without this the page would
        // never appear.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
