/*
 * Robolectric tests of the messages section for student S1001 against the fake server. They cover
 * the inbox and sent box lists, a refetch after rotation before the first fetch ends, and an
 * unread message becoming read once opened. openMessages logs in, opens the section and waits
 * until the list is shown with laid-out rows. row and bold then read a row's views, with a bold
 * subject standing for an unread message.
 */
package ba.bosnasema.smartschool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;

import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.app.activity.MessageDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestCase {

    private MainActivity mMain;
    private RecyclerView mList;

    private void openMessages() throws Exception {
        mMain = logIn("S1001", "student", STUDENT);
        openSection(mMain, R.id.nav_item_messages);
        mList = (RecyclerView) mMain.findViewById(R.id.messages_recycler_view);
        final ViewFlipper flipper = (ViewFlipper) mMain.findViewById(R.id.messages_view_flipper);
        // Flipper child 0 together with at least one laid-out child means rows can be read by
        // child index.
        waitFor(() -> flipper.getDisplayedChild() == 0 && mList.getChildCount() > 0);
    }

    private TextView row(int position, int id) {
        return (TextView) mList.getChildAt(position).findViewById(id);
    }

    private boolean bold(int position) {
        TextView subject = row(position, R.id.item_message_subject);
        // A row without a typeface counts as not bold.
        return subject.getTypeface() != null && subject.getTypeface().getStyle() == Typeface.BOLD;
    }

    @Test
    public void showsInboxAndSentBox() throws Exception {
        openMessages();

        // S1001's inbox holds two messages, the unread "Field trip" first.
        assertEquals(2, mList.getAdapter().getItemCount());
        assertEquals("Field trip", row(0, R.id.item_message_subject).getText().toString());
        assertEquals("Selma Mehić", row(1, R.id.item_message_person).getText().toString());

        ViewGroup toolbar = mMain.getSecondaryTitleToolbar();
        // The last child of the secondary toolbar is the spinner that picks the box; selection 1
        // is the sent box.
        Spinner boxes = (Spinner) toolbar.getChildAt(toolbar.getChildCount() - 1);
        boxes.setSelection(1);
        // Waits for both the adapter count and the laid-out children so that row 0 already shows
        // the sent message when it is read.
        waitFor(() -> mList.getAdapter().getItemCount() == 1 && mList.getChildCount() == 1);
        assertEquals("Homework question", row(0, R.id.item_message_subject).getText().toString());
        assertEquals("Emina Begić", row(0, R.id.item_message_person).getText().toString());
    }

    @Test
    public void rotatedBeforeTheFirstFetchEndsFetchesAgain() throws Exception {
        // The activity returned after rotation must still fill its list with the two inbox
        // messages.
        MainActivity main = openAndRotate(logIn("S1001", "student", STUDENT), R.id.nav_item_messages);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.messages_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void openingUnreadMessageMarksItRead() throws Exception {
        openMessages();
        // Row 0 is unread and row 1 read before anything is opened.
        assertTrue(bold(0));
        assertFalse(bold(1));

        mList.getChildAt(0).performClick();
        Intent intent = started(mMain, MessageDetailsActivity.class);
        final MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();
        assertEquals("Field trip", ((TextView) details.findViewById(R.id.message_details_subject)).getText().toString());
        // The details screen sets RESULT_OK once it has marked the message read, so the server is
        // checked only after that.
        waitFor(() -> shadowOf(details).getResultCode() == Activity.RESULT_OK);
        // Opening the message changes its status on the server to 2.
        assertEquals(2, sServer.messages("S1001").getAsJsonArray("received").get(0).getAsJsonObject().get("status").getAsInt());

        details.onSupportNavigateUp();
        // The result is passed back by hand so the main list refreshes and row 0 loses its bold
        // subject.
        shadowOf(mMain).receiveResult(intent, shadowOf(details).getResultCode(), null);
        waitFor(() -> !bold(0));
    }
}
