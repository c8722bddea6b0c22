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

        // Only MESSAGE sets an icon here.
        switch (notification.getType()) {
            case MESSAGE:
                holder.mIcon.setImageResource(R.drawable.ic_message_white_24dp);
                break;
        }

        // Title and subtitle are written only when the payload supplies them.
        if (baseNotification.getNotificationTitle() != null) {
            holder.mTitle.setText(baseNotification.getNotificationTitle());
        }
        if (baseNotification.getNotificationSubtitle() != null) {
            holder.mSubtitle.setText(baseNotification.getNotificationSubtitle());
        }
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
        // Removes the row only if the position is below the size and more than one item remains.
        // With one item left, nothing changes.
        if (position < mDataset.size() && mDataset.size() != 1) {
            mDataset.remove(position);
            notifyItemRemoved(position);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Adapter position at click time, so it reflects earlier removals.
            int position = mRecyclerView.getChildAdapterPosition(v);
            if (mItemClickListener != null) {
                mItemClickListener.onItemClicked(position, mDataset.get(position));
            }
        }
    }
}
