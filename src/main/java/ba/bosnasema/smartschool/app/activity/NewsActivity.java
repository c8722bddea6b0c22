package ba.bosnasema.smartschool.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.NewsApiCallback;
import ba.bosnasema.smartschool.models.NewsArticle;
import ba.bosnasema.smartschool.widget.adapter.NewsAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * All news: shows the articles passed under ARG_FIRST_NEWS and, when the list is scrolled to its
 * end, appends the next page from the server (offset = articles shown). A page shorter than
 * PAGE_SIZE means there is nothing more to load.
 */
public class NewsActivity extends AppCompatActivity implements NewsApiCallback {

    private static final String TAG = NewsActivity.class.getSimpleName();

    public static final String ARG_FIRST_NEWS = "first_news";

    private static final int PAGE_SIZE = 10;

    private List<NewsArticle> mNews;
    private NewsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private boolean mFetching;
    private boolean mAllLoaded;

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_news);

        mNews = getIntent().getParcelableArrayListExtra(ARG_FIRST_NEWS);
        if (mNews == null) {
            mNews = new ArrayList<>();
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.news_recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new NewsAdapter(mNews);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Also called after layout, so a first page that fits on screen loads the next one.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                fetchNextPageIfAtEnd();
            }

            // A drag at the end of the list retries a page that failed.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                fetchNextPageIfAtEnd();
            }
        });
    }

    /**
     * Up goes back to the screen that opened this one.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    //endregion

    //region Paging
    /**
     * When the last article is visible, requests the page after the articles shown, unless a
     * request is in flight or all are loaded.
     */
    private void fetchNextPageIfAtEnd() {
        if (!mFetching && !mAllLoaded
                && mLayoutManager.findLastVisibleItemPosition() >= mNews.size() - 1) {
            mFetching = true;
            SmartSchoolApi.getNews(mNews.size(), PAGE_SIZE, this);
        }
    }

    @Override
    public void onNewsFetchEnd(List<NewsArticle> news, RetrofitError error) {
        mFetching = false;
        if (isFinishing()) {
            return;
        }

        // On failure the list stays as it is; a drag at the end tries again.
        if (news == null) {
            Log.e(TAG, "Couldn't fetch news: " + error);
            return;
        }

        if (news.size() < PAGE_SIZE) {
            mAllLoaded = true;
        }
        int start = mNews.size();
        mNews.addAll(news);
        mAdapter.notifyItemRangeInserted(start, news.size());
    }
    //endregion
}
