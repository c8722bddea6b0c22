/*
 * Checks the finances section for S1001: each change of the period spinner refetches and refills
 * the charges, discounts and installments containers with one row per item of that period.
 */
package ba.bosnasema.smartschool;

import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;

import ba.bosnasema.smartschool.app.activity.MainActivity;

import static org.junit.Assert.assertEquals;

public class FinancesTest extends AppTestCase {

    @Test
    public void showsChargesDiscountsAndInstallmentsOfThePeriod() throws Exception {
        MainActivity main = logIn("S1001", "student", STUDENT);
        openSection(main, R.id.nav_item_finances);
        final ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.finances_flipper);
        final LinearLayout charges = (LinearLayout) main.findViewById(R.id.finances_charges_container);
        final LinearLayout discounts = (LinearLayout) main.findViewById(R.id.finances_discounts_container);
        final LinearLayout installments = (LinearLayout) main.findViewById(R.id.finances_installments_container);
        final Spinner period = (Spinner) main.findViewById(R.id.finances_period_spinner);
        // Leaving child 0 shows that the first fetch ended before the spinner is changed.
        waitFor(() -> flipper.getDisplayedChild() != 0);

        period.setSelection(((ArrayAdapter<String>) period.getAdapter()).getPosition("2026-2027"));
        // The flipper may already show child 2 from the earlier fetch, so the installment count
        // shows the new period's data is in: two for 2026-2027 and one for 2025-2026.
        waitFor(() -> flipper.getDisplayedChild() == 2 && installments.getChildCount() == 2);
        assertEquals(2, charges.getChildCount());
        assertEquals("Books", label(charges, 1, R.id.item_charge_label));
        assertEquals("Early payment", label(discounts, 0, R.id.item_discount_label));

        period.setSelection(((ArrayAdapter<String>) period.getAdapter()).getPosition("2025-2026"));
        waitFor(() -> flipper.getDisplayedChild() == 2 && installments.getChildCount() == 1);
        assertEquals(1, charges.getChildCount());
        assertEquals(0, discounts.getChildCount());
    }

    private static String label(LinearLayout container, int row, int id) {
        // Reads the label view of the row-th child of a container.
        return ((TextView) container.getChildAt(row).findViewById(id)).getText().toString();
    }
}
