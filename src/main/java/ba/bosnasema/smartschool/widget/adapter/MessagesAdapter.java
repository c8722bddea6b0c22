/*
 * Shows Message objects in a RecyclerView, one item_message row each, with a round initial-letter
 * avatar, subject, sender name and HTML body. Each inflated row gets its own ItemOnClickListener.
 * At click time it asks the RecyclerView for the row's position and hands the Message at that
 * index to the fragment's OnMessageClickListener. Rows bound past the highest position seen so far
 * play a scale-up animation once.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.fragment.MessagesFragment;
import ba.bosnasema.smartschool.models.Message;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    private RecyclerView mRecyclerView;
    private List<Message> mDataset;
    private int lastPosition;
    private MessagesFragment.OnMessageClickListener mListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mContainer;
        public ImageView mPhoto;
        public TextView mSubject;
        public TextView mPerson;
        public TextView mBody;

        public ViewHolder(View v) {
            super(v);
            mContainer = v;
            mPhoto = (ImageView) v.findViewById(R.id.item_message_photo);
            mSubject = (TextView) v.findViewById(R.id.item_message_subject);
            mPerson = (TextView) v.findViewById(R.id.item_message_person);
            mBody = (TextView) v.findViewById(R.id.item_message_body);
        }
    }

    public MessagesAdapter(RecyclerView recyclerView, List<Message> dataset,
                           MessagesFragment.OnMessageClickListener listener) {
        mRecyclerView = recyclerView;
        mDataset = dataset;
        mListener = listener;
    }

    @Override
    public MessagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message, parent, false);
        // Attached once per inflated row, not per bind, because the position is looked up when the
        // click happens instead of being captured here.
        v.setOnClickListener(new ItemOnClickListener());
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Message message = mDataset.get(position);

        // Color and letter both come from the person's name, so a sender always gets the same
        // colored avatar. An empty name makes charAt(0) throw.
        int photoColor = ColorGenerator.MATERIAL.getColor(message.getPersonName());
        TextDrawable photo = TextDrawable.builder().buildRound("" + message.getPersonName()
                .charAt(0), photoColor);
        holder.mPhoto.setImageDrawable(photo);
        holder.mSubject.setText(message.getSubject());
        // Visibility is set on every bind, so a recycled row hides or shows the subject to match
        // this message.
        holder.mSubject.setVisibility(message.getSubject() == null ? View.GONE : View.VISIBLE);
        holder.mPerson.setText(message.getPersonName());
        holder.mBody.setText(Html.fromHtml(message.getBody()));

        // Only received messages have their font weight set here: unread ones bold, read ones
        // normal. Other messages get no typeface call.
        if (message.isTypeReceived()) {
            if (!message.isRead()) { // It's a new message
                holder.mSubject.setTypeface(null, Typeface.BOLD);
                holder.mPerson.setTypeface(null, Typeface.BOLD);
            } else {
                holder.mSubject.setTypeface(null, Typeface.NORMAL);
                holder.mPerson.setTypeface(null, Typeface.NORMAL);
            }
        }

        animate(holder.mContainer, position);
    }

    private void animate(View view, int position) {
        // Starting from 0, positions 1, 2 and 3 each animate once when first bound, leaving
        // lastPosition at 3.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                    R.anim.scale_up_from_center);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private class ItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Read when the click happens, so the position reflects the list after earlier changes
            // rather than at bind time.
            int position = mRecyclerView.getChildPosition(view);
            if (mListener != null) {
                mListener.onMessageClicked(mDataset.get(position));
            }
        }
    }
}
