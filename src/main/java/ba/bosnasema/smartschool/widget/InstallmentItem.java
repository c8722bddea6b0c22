/*
 * Inflates one installment row and fills its number, its amount in KM, its estimated and paid
 * dates, and its type.
 */
package ba.bosnasema.smartschool.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.Installment;

import java.text.SimpleDateFormat;

public class InstallmentItem {

    public static View create(Installment installment) {
        LayoutInflater inflater = (LayoutInflater) AppContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.item_installment, null);
        TextView no = (TextView) layout.findViewById(R.id.item_installment_no);
        TextView amount = (TextView) layout.findViewById(R.id.item_installment_amount);
        TextView estimated = (TextView) layout.findViewById(R.id.item_installment_estimated);
        TextView payment = (TextView) layout.findViewById(R.id.item_installment_payment);
        TextView type = (TextView) layout.findViewById(R.id.item_installment_type);

        // Appending "" makes the number text, since setText with a bare int would look it up as a
        // string resource id.
        no.setText(installment.getNo() + "");
        amount.setText(installment.getAmountString() != null ? installment.getAmountString() + " KM" : "?");

        // Dates show as day, full month name and four-digit year, in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");

        // Zero stands for no date and shows "?". Any other value is formatted as milliseconds
        // since the epoch. The paid date follows the same rule.
        estimated.setText(installment.getEstimated() != 0 ? sdf.format(installment.getEstimated()) : "?");
        payment.setText(installment.getPaid() != 0 ? sdf.format(installment.getPaid()) : "?");
        type.setText(installment.getType() != null ? installment.getType() : "?");

        return layout;
    }
}
