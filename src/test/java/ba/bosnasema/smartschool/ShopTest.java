/*
 * Robolectric tests of the school shop against the fake server. They cover the order list and its
 * create button, the closed-shop notice with its dates, order details that remove a product only
 * after the undo time, and adding products with and without a size. Shop state is set with
 * sServer.setShop(open, start, end); tests that close the shop put back the open range 1796083200
 * to 1799625600. openShop and openOrder bring a user to the list or to the period's order.
 * shownRow scrolls so a holder exists, and idle advances the main looper's clock so snackbar
 * timeouts and delayed tasks run without real waiting.
 */
package ba.bosnasema.smartschool;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;

import ba.bosnasema.smartschool.app.activity.AddProductActivity;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.app.activity.OrderDetailsActivity;
import ba.bosnasema.smartschool.app.fragment.ShopFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student S1001 has an order of the shop's period (row 0), the parent S2001 only an old one. */
public class ShopTest extends AppTestCase {

    @Test
    public void openShopListsOrdersAndCreatesOneForThePeriod() throws Exception {
        // The parent S2001 has only an old order, so the create button is offered.
        ShopFragment fragment = openShop("S2001", "parent", FATHER);
        MainActivity main = (MainActivity) fragment.getActivity();
        // The shop closes meanwhile: the order fails after the user has gone to another section.
        waitFor(() -> fragment.getView().findViewById(R.id.shop_create_order).getVisibility() == View.VISIBLE);
        // Closed with no dates, so the create request about to be sent fails.
        sServer.setShop(false, 0, 0);
        // Tap and leave run under sServer's lock, so, as the comment above says, the order is
        // answered only after the user has left the shop.
        synchronized (sServer) {
            fragment.getView().findViewById(R.id.shop_create_order).performClick();
            openSection(main, R.id.nav_item_dashboard);
        }
        // The sleep and the idle let the failed answer arrive and its callbacks run while the shop
        // is no longer shown.
        Thread.sleep(300);
        idle(1000);
        // Reopened so a new order can succeed below.
        sServer.setShop(true, 1796083200, 1799625600);

        View shop = openSection(main, R.id.nav_item_shop).getView();
        RecyclerView orders = (RecyclerView) shop.findViewById(R.id.shop_recycler);
        waitFor(() -> orders.getAdapter() != null);
        // Flipper child 2 is the order list; the failed order left only the old one, numbered
        // 92/2025.
        assertEquals(2, ((ViewFlipper) shop.findViewById(R.id.shop_flipper)).getDisplayedChild());
        assertEquals("92/2025", text(shownRow(orders, 0), R.id.item_order_no));
        View create = shop.findViewById(R.id.shop_create_order);
        assertEquals(View.VISIBLE, create.getVisibility());

        create.performClick();
        // The shop is fetched again once the snackbar is gone: the new order is listed, no other can be made.
        waitFor(() -> { idle(1000); return orders.getAdapter().getItemCount() == 2; });
        assertEquals(2, sServer.orders("S2001").size());
        assertEquals("2026-2027", text(shownRow(orders, 1), R.id.item_order_period));
        // Hidden because the period now has its order.
        assertEquals(View.GONE, create.getVisibility());
    }

    @Test
    public void closedShopShowsItsDatesAndOlderOrders() throws Exception {
        // now is in seconds; the shop reopens in 10 days and closes in 40.
        long day = 86400, now = System.currentTimeMillis() / 1000;
        sServer.setShop(false, now + 10 * day, now + 40 * day);
        try {
            View shop = openShop("S2001", "parent", FATHER).getView();
            ViewFlipper flipper = (ViewFlipper) shop.findViewById(R.id.shop_flipper);
            // Child 3 is the closed-shop notice.
            waitFor(() -> flipper.getDisplayedChild() == 3);
            // The expected text is built from the app's own string with dates in "d MMM yyyy", in
            // the default locale.
            SimpleDateFormat f = new SimpleDateFormat("d MMM yyyy");
            assertEquals(shop.getContext().getString(R.string.content_shop_check_back_between_x_and_y,
                    f.format((now + 10 * day) * 1000), f.format((now + 40 * day) * 1000)), text(shop, R.id.shop_check_back));

            shop.findViewById(R.id.shop_view_older_orders).performClick();
            // "View older orders" flips to the list, child 2.
            assertEquals(2, flipper.getDisplayedChild());
        } finally {
            sServer.setShop(true, 1796083200, 1799625600);
        }
    }

    @Test
    public void rotatedBeforeTheFirstFetchEndsFetchesAgain() throws Exception {
        MainActivity main = openAndRotate(logIn("S1001", "student", STUDENT), R.id.nav_item_shop);
        RecyclerView orders = (RecyclerView) main.findViewById(R.id.shop_recycler);
        waitFor(() -> orders.getAdapter() != null);
        // After rotation the list is shown as child 2.
        assertEquals(2, ((ViewFlipper) main.findViewById(R.id.shop_flipper)).getDisplayedChild());
    }

    @Test
    public void orderDetailsRemoveAProductAfterTheUndoTime() throws Exception {
        OrderDetailsActivity details = openOrder().get();
        RecyclerView products = (RecyclerView) details.findViewById(R.id.order_details_products);
        // The screen starts with exactly the items the server holds.
        int count = products.getAdapter().getItemCount();
        assertEquals(count, items().size());
        assertEquals("Notebook set", text(shownRow(products, 1), R.id.item_product_name));

        // The row leaves the screen at once while the server still holds it.
        removeWithMenu(products, 1);
        assertEquals(count - 1, products.getAdapter().getItemCount());
        // Undo through the snackbar action puts the row back, and the server count never changed.
        details.findViewById(R.id.snackbar_action).performClick();
        idle(3000);
        assertEquals(count, products.getAdapter().getItemCount());
        assertEquals(count, items().size());

        removeWithMenu(products, 1);
        // Without undo the removal reaches the server once the three seconds have passed.
        idle(3000);
        waitFor(() -> items().size() == count - 1);
        assertFalse(items().toString().contains("Notebook set"));
        assertEquals(count - 1, products.getAdapter().getItemCount());
    }

    @Test
    public void orderOfAClosedShopOffersNoAddButton() throws Exception {
        sServer.setShop(false, 1796083200, 1799625600);
        try {
            OrderDetailsActivity details = openOrder().get();
            // dispatchOnScrolled is private, so reflection calls it to run the list's scroll
            // listeners as if the user scrolled up 10 pixels.
            Method scrolled = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
            scrolled.setAccessible(true);
            scrolled.invoke(details.findViewById(R.id.order_details_products), 0, -10);

            details.findViewById(R.id.order_details_add).performClick();
            // A tap on add must start no activity while the shop is closed.
            assertNull(shadowOf(details).getNextStartedActivity());
        } finally {
            sServer.setShop(true, 1796083200, 1799625600);
        }
    }

    @Test
    public void addProductsWithAndWithoutSize() throws Exception {
        ActivityController<OrderDetailsActivity> controller = openOrder();
        OrderDetailsActivity details = controller.get();
        int count = items().size();
        details.findViewById(R.id.order_details_add).performClick();
        Intent request = started(details, AddProductActivity.class);
        // Details is paused and stopped while the add screen is in front, then restarted and
        // resumed below.
        controller.pause().stop();
        AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class, request).setup().get();
        RecyclerView products = (RecyclerView) add.findViewById(R.id.add_products_products);
        waitFor(() -> products.getAdapter() != null);

        View next = add.findViewById(R.id.add_product_next);
        View hoodieRow = pick(products, "Hoodie");
        ((SeekBar) add.findViewById(R.id.add_product_quantity_seekbar)).setProgress(2);
        next.performClick();
        ((SeekBar) add.findViewById(R.id.add_product_size_seekbar)).setProgress(1);
        next.performClick();
        // Task by task until the added product's row leaves the list: a tap on it then is ignored
        for (int i = 0; i < 3000 && products.getChildAdapterPosition(hoodieRow) != RecyclerView.NO_POSITION; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(10);
        }
        // The stale tap is ignored: once next is enabled, only the hoodie has been added.
        hoodieRow.performClick();
        waitFor(() -> next.isEnabled());
        // New items are appended after the count taken before.
        JsonObject hoodie = items().get(count).getAsJsonObject();
        assertEquals("Hoodie", hoodie.get("name").getAsString());
        assertEquals("L", hoodie.get("size").getAsString());
        assertEquals(3, hoodie.get("quantity").getAsInt());

        // Without sizes, the quantity page submits and no size is stored
        idle(1000);
        pick(products, "Pencil case");
        next.performClick();
        waitFor(() -> next.isEnabled());
        assertEquals(count + 2, items().size());
        JsonObject pencils = items().get(count + 1).getAsJsonObject();
        assertEquals("Pencil case", pencils.get("name").getAsString());
        // A product without sizes is stored with no "size" key.
        assertFalse(pencils.has("size"));

        // Back in the order, both new products are shown
        idle(1000);
        add.onBackPressed();
        idle(2000);
        assertTrue(add.isFinishing());
        // Restart, then the result, then resume, the order in which Android delivers a result to a
        // returning activity.
        controller.restart();
        shadowOf(details).receiveResult(request, shadowOf(add).getResultCode(), null);
        controller.resume();
        RecyclerView list = (RecyclerView) details.findViewById(R.id.order_details_products);
        // Both new products are shown after the existing ones.
        waitFor(() -> list.getAdapter().getItemCount() == count + 2);
        assertEquals("Hoodie", text(shownRow(list, count), R.id.item_product_name));
        assertEquals("Pencil case", text(shownRow(list, count + 1), R.id.item_product_name));
    }

    private static ShopFragment openShop(String user, String password, int type) throws Exception {
        return (ShopFragment) openSection(logIn(user, password, type), R.id.nav_item_shop);
    }

    /** Logs in as the student, taps the order of the period and opens the details it starts, loaded. */
    private static ActivityController<OrderDetailsActivity> openOrder() throws Exception {
        ShopFragment shop = openShop("S1001", "student", STUDENT);
        RecyclerView orders = (RecyclerView) shop.getView().findViewById(R.id.shop_recycler);
        waitFor(() -> orders.getAdapter() != null);
        // The period has its order already
        assertEquals(View.GONE, shop.getView().findViewById(R.id.shop_create_order).getVisibility());
        // A closed shop lists them behind its notice
        shop.getView().findViewById(R.id.shop_view_older_orders).performClick();

        // Row 0 is the student's order of the period.
        shownRow(orders, 0).performClick();
        Intent intent = started(shop.getActivity(), OrderDetailsActivity.class);
        ActivityController<OrderDetailsActivity> details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
        RecyclerView products = (RecyclerView) details.get().findViewById(R.id.order_details_products);
        waitFor(() -> products.getAdapter() != null);
        return details;
    }

    /** Taps the row's menu, then its only item, "remove". */
    private static void removeWithMenu(RecyclerView products, int position) {
        shownRow(products, position).findViewById(R.id.item_product_menu).performClick();
        // The latest popup window's content is the row menu's list; item 0 is remove.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        // Half a second, well short of the three seconds the test idles for a removal to reach the
        // server.
        idle(500);
    }

    /** Taps the product's row and returns it. */
    private static View pick(RecyclerView products, String name) {
        // Scrolls to each adapter position in turn; throws AssertionError when no row has the
        // name.
        for (int i = 0; i < products.getAdapter().getItemCount(); i++) {
            View row = shownRow(products, i);
            if (name.equals(text(row, R.id.item_product_name))) {
                row.performClick();
                idle(1000);
                return row;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The items of the student's order of the period, as the server holds them. */
    private static JsonArray items() {
        return sServer.orders("S1001").get(0).getAsJsonObject().getAsJsonArray("items");
    }

    private static View shownRow(RecyclerView list, int position) {
        // Scrolling and 100 ms of looper time lay out the target holder; an off-screen position
        // would give a null holder and itemView would throw.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
