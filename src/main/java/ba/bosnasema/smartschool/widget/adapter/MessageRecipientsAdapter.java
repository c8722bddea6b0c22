/*
 * Feeds Recipient entries to an ArrayAdapter-backed widget. The chosen item is shown with
 * item_message_recipient_selected and drop-down rows with item_message_recipient. getView and
 * getDropDownView each reuse a recycled view when one is given, and otherwise inflate their layout
 * through the application context. Both then pass the view to setContent, which fills in the
 * photo, name and subject.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.Recipient;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.List;

public class MessageRecipientsAdapter extends ArrayAdapter {

    private List<Recipient> mDataset;

    public MessageRecipientsAdapter(Context context, List<Recipient> dataset) {
        super(context, R.layout.item_message_recipient_selected, dataset);
        mDataset = dataset;
        // Without this, drop-down rows would use the layout passed to super, the same one as the
        // selected view.
        setDropDownViewResource(R.layout.item_message_recipient);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) AppContext.get()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_message_recipient_selected, parent, false);
        }
        return setContent(position, v);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) AppContext.get()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_message_recipient, parent, false);
        }
        return setContent(position, v);
    }

    /**
     * Works on views from either layout, so both must contain the photo, name and subject ids.
     */
    private View setContent(int position, View convertView) {
        Recipient recipient = mDataset.get(position);

        ImageView mPhoto = (ImageView) convertView.findViewById(R.id.item_message_recipient_photo);
        // The same name always maps to the same Material color, so a recipient keeps one color
        // across rows and redraws. The round drawable shows the name's first character, so an
        // empty name throws StringIndexOutOfBoundsException.
        int photoColor = ColorGenerator.MATERIAL.getColor(recipient.getName());
        TextDrawable photo = TextDrawable.builder().buildRound("" + recipient.getName().charAt(0),
                photoColor);
        mPhoto.setImageDrawable(photo);

        TextView mName = (TextView) convertView.findViewById(R.id.item_message_recipient_name);
        mName.setText(recipient.getName());
        TextView mSubject = (TextView) convertView.findViewById(R.id.item_message_recipient_subject);
        mSubject.setText(recipient.getSubject());

        return convertView;
    }
}
