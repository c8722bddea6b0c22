/*
 * Builds or refills an announcement card view. create inflates the card layout through the
 * application context and passes it to into. into sets the title, renders the body as HTML and
 * wires the dismiss label to the listener.
 */
package ba.bosnasema.smartschool.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.Announcement;

public class AnnouncementCard {

    public interface OnDismissClickListener {
        void onDismissClick(View v, Announcement announcement);
    }

    public static View create(Announcement announcement, OnDismissClickListener listener) {

        LayoutInflater inflater = (LayoutInflater) AppContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return into(inflater.inflate(R.layout.card_announcement, null), announcement, listener);
    }

    public static View into(View view, Announcement announcement, OnDismissClickListener listener) {

        // A null view returns null. A view missing any of the three children is returned unchanged
        // and unbound.
        if (view == null)
            return null;

        TextView title = (TextView) view.findViewById(R.id.announcement_title);
        TextView body = (TextView) view.findViewById(R.id.announcement_body);
        TextView dismiss = (TextView) view.findViewById(R.id.announcement_dismiss);

        if (title == null || body == null || dismiss == null)
            return view;

        title.setText(announcement.getTitle());
        // The body is parsed as HTML, so its markup shows as styled text.
        body.setText(Html.fromHtml(announcement.getBody()));
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the card view passed to into, not the clicked dismiss label.
                listener.onDismissClick(view, announcement);
            }
        });

        return view;
    }

}
