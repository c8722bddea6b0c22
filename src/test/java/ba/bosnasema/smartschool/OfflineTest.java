package ba.bosnasema.smartschool;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;

import ba.bosnasema.smartschool.app.activity.MainActivity;

import static org.junit.Assert.assertEquals;

public class OfflineTest extends AppTestCase {

    @Test
    public void sectionFetchedBeforeShowsCachedCopy() throws Exception {
        MainActivity main = logIn("S1001", "student", STUDENT);
        openSection(main, R.id.nav_item_messages);
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.messages_recycler_view)).getChildCount() == 2);

        sServer.stop();
        openSection(main, R.id.nav_item_messages);
        final ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.messages_view_flipper);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.messages_recycler_view);
        waitFor(() -> flipper.getDisplayedChild() == 0 && list.getChildCount() == 2);
        assertEquals("Field trip", ((TextView) list.getChildAt(0).findViewById(R.id.item_message_subject)).getText().toString());
    }
}
