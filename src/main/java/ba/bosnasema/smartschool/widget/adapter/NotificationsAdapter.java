package ba.bosnasema.smartschool.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.models.Notification;

import java.util.List;

/**
 * Lists notifications. The click listener is attached once per holder and resolves its position
 * when clicked.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    private RecyclerView mRecyclerView;
    private List<Notification> mDataset;
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(int position, Notification notification);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View mContainer;
        public ImageView mIcon;
        public TextView mTitle;
        public TextView mSubtitle;

        public ViewHolder(View v) {
            super(v);
            mContainer = v;
            mContainer.setOnClickListener(new MyOnClickListener());
            mIcon = (ImageView) v.findViewById(R.id.item_notification_icon);
            mTitle = (TextView) v.findViewById(R.id.item_notification_title);
            mSubtitle = (TextView) v.findViewById(R.id.item_notification_subtitle);
        }
    }

    public NotificationsAdapter(RecyclerView recyclerView, List<Notification> dataset,
                                OnItemClickListener itemClickListener) {
        mRecyclerView = recyclerView;
        mDataset = dataset;
        mItemClickListener = itemClickListener;
    }

    @Override
    public NotificationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Notification notification = mDataset.get(position);
        Notification.BaseNotification baseNotification = notification.getLoad();

        // Only MESSAGE has an icon; other types clear the one a recycled holder showed.
        switch (notification.getType()) {
            case MESSAGE:
                holder.mIcon.setImageResource(R.drawable.ic_message_white_24dp);
                break;
            default:
                holder.mIcon.setImageDrawable(null);
                break;
        }

        // Written on every bind, so a title or subtitle the payload lacks shows empty, not the
        // previous notification's.
        holder.mTitle.setText(baseNotification.getNotificationTitle());
        holder.mSubtitle.setText(baseNotification.getNotificationSubtitle());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Does not notify the RecyclerView; the caller must refresh after replacing the list.
     */
    public void setDataset(List<Notification> dataset) {
        mDataset = dataset;
    }

    public void notifyItemSeenOrDeleted(int position) {
        // Removes the row only if the position is below the size, the last remaining one too.
        if (position < mDataset.size()) {
            mDataset.remove(position);
            notifyItemRemoved(position);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Adapter position at click time, so it reflects earlier removals. A row being removed
            // or rebound has none, and the tap is ignored.
            int position = mRecyclerView.getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION && mItemClickListener != null) {
                mItemClickListener.onItemClicked(position, mDataset.get(position));
            }
        }
    }
}
