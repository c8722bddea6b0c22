/*
 * Holds the activity's list by reference, so getItemCount and onBindViewHolder always see its
 * current contents. After the activity appends articles, it must notify the adapter for the new
 * rows to show. Each row's three text views are found once in the ViewHolder and refilled on every
 * bind.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.models.NewsArticle;

import java.util.List;

/**
 * News list of NewsActivity, one article per row: title, date and short text. The list is shared
 * with the activity, which appends pages to it.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private List<NewsArticle> mDataset;

    public NewsAdapter(List<NewsArticle> dataset) {
        mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_news, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads the list at bind time, so the position must be below the size the adapter last
        // reported to the RecyclerView.
        NewsArticle article = mDataset.get(position);
        holder.mTitle.setText(article.getTitle());
        // Formatted through Utils.getTimeString with the flags true and false, the same call for
        // every row.
        holder.mDate.setText(Utils.getTimeString(article.getDate(), true, false));
        holder.mText.setText(article.getShortText());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public TextView mDate;
        public TextView mText;

        /**
         * The lookups happen once per created row; recycled rows reuse these references.
         */
        public ViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.item_news_title);
            mDate = (TextView) v.findViewById(R.id.item_news_date);
            mText = (TextView) v.findViewById(R.id.item_news_text);
        }
    }
}
