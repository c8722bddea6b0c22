/*
 * Robolectric tests of the message compose screen, run from student S1001's messages section
 * against the fake server sServer. compose() logs in only on its first call in a test, taps the
 * add button and builds the compose activity from the intent that MainActivity started. It then
 * waits for the recipient flipper to show child 0. The field helpers fill or read the form, and
 * sent() reads the server's sent box for S1001 to see what reached it. mMain outlives one
 * compose() call, so a test can close the screen and reopen it from the same logged-in main
 * activity.
 */
package ba.bosnasema.smartschool;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.app.activity.MessageComposeActivity;
import ba.bosnasema.smartschool.models.Recipient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageComposeTest extends AppTestCase {

    /**
     * Kept across compose() calls within one test so a reopened compose screen belongs to the same
     * session.
     */
    private MainActivity mMain;
    /**
     * The request intent, kept so the compose result can later be handed back to mMain with the
     * intent that started it.
     */
    private Intent mIntent;
    private MessageComposeActivity mCompose;

    /** Opens the compose screen from the messages' add button, once recipients are there. */
    private void compose() throws Exception {
        // Only the first call logs in; a second call reuses the logged-in main activity, which the
        // draft test relies on.
        if (mMain == null) {
            mMain = logIn("S1001", "student", STUDENT);
            openSection(mMain, R.id.nav_item_messages);
        }
        mMain.findViewById(R.id.messages_fab_add).performClick();
        mIntent = started(mMain, MessageComposeActivity.class);
        mCompose = Robolectric.buildActivity(MessageComposeActivity.class, mIntent).setup().get();
        final ViewFlipper recipients = (ViewFlipper) mCompose.findViewById(R.id.message_compose_recipient_flipper);
        // Child 0 of the recipient flipper is what the tests treat as recipients loaded; the
        // helpers read the spinner only after this.
        waitFor(() -> recipients.getDisplayedChild() == 0);
    }

    private Spinner recipients() {
        return (Spinner) mCompose.findViewById(R.id.message_compose_recipient);
    }

    private EditText field(int id) {
        return (EditText) mCompose.findViewById(id);
    }

    private void type(String subject, String body) {
        field(R.id.message_compose_subject).setText(subject);
        field(R.id.message_compose_body).setText(body);
    }

    private JsonArray sent() {
        return sServer.messages("S1001").getAsJsonArray("sent");
    }

    @Test
    public void sendingStoresMessageAndShowsItInSentBox() throws Exception {
        compose();
        // S1001 is offered five recipients by the fake server.
        assertEquals(5, recipients().getAdapter().getCount());
        // Index 1 is the recipient whose name is asserted on the stored message below.
        recipients().setSelection(1);
        type("Lab report", "When is the lab report due?");

        shadowOf(mCompose).clickMenuItem(R.id.action_send);
        // The newest sent message is expected at index 0 of the server's sent array, so the wait
        // ends once the request has been stored.
        waitFor(() -> "Lab report".equals(sent().get(0).getAsJsonObject().get("subject").getAsString()));
        JsonObject message = sent().get(0).getAsJsonObject();
        assertEquals("Haris Delić", message.get("recipient").getAsString());
        assertEquals("When is the lab report due?", message.get("body").getAsString());
        // The screen closes with RESULT_OK once the "sent" snackbar is gone.
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return mCompose.isFinishing();
        });
        // The two activities are built separately, so the compose result is passed to MainActivity
        // by hand to let it react as it would to a real finish.
        shadowOf(mMain).receiveResult(mIntent, shadowOf(mCompose).getResultCode(), null);

        ViewGroup toolbar = mMain.getSecondaryTitleToolbar();
        ((Spinner) toolbar.getChildAt(toolbar.getChildCount() - 1)).setSelection(1);
        final RecyclerView list = (RecyclerView) mMain.findViewById(R.id.messages_recycler_view);
        waitFor(() -> list.getChildCount() > 0 && "Lab report".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.item_message_subject)).getText().toString()));
    }

    @Test
    public void emptySubjectOrBodyIsRefused() throws Exception {
        compose();
        // Counted first so the last assertion shows that neither refused attempt reached the
        // server.
        int sentBefore = sent().size();

        // A subject of one space is refused like an empty one, so whitespace alone does not count
        // as a subject.
        type(" ", "Hello");
        shadowOf(mCompose).clickMenuItem(R.id.action_send);
        assertNotNull(field(R.id.message_compose_subject).getError());

        type("Hello", "");
        shadowOf(mCompose).clickMenuItem(R.id.action_send);
        assertNotNull(field(R.id.message_compose_body).getError());

        // The sleep and the idle give any request that had started time to finish before the count
        // is compared, so a late send would still be caught.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(sentBefore, sent().size());
    }

    @Test
    public void sendingBeforeRecipientsLoadIsRefused() throws Exception {
        mMain = logIn("S1001", "student", STUDENT);
        openSection(mMain, R.id.nav_item_messages);
        // Opening, typing and sending all happen inside synchronized (sServer), the same device
        // ShopTest uses to keep a server answer back until the block ends.
        synchronized (sServer) {
            mMain.findViewById(R.id.messages_fab_add).performClick();
            mCompose = Robolectric.buildActivity(MessageComposeActivity.class,
                    started(mMain, MessageComposeActivity.class)).setup().get();
            type("Hello", "Hello");
            shadowOf(mCompose).clickMenuItem(R.id.action_send);
            // An enabled subject field is taken as the sign that no send began.
            assertTrue(field(R.id.message_compose_subject).isEnabled());
        }
    }

    @Test
    public void leavingWithoutSendingKeepsDraft() throws Exception {
        compose();
        // Index 3 is the recipient whose name must come back with the draft.
        recipients().setSelection(3);
        type("Essay", "Can I hand it in on Friday?");
        mCompose.onSupportNavigateUp();
        assertTrue(mCompose.isFinishing());

        // A new activity is built here, so the subject, body and recipient can only come from the
        // draft kept when the first one closed.
        compose();
        assertEquals("Essay", field(R.id.message_compose_subject).getText().toString());
        assertEquals("Can I hand it in on Friday?", field(R.id.message_compose_body).getText().toString());
        assertEquals("Amra Zukić", ((Recipient) recipients().getSelectedItem()).getName());
    }
}
