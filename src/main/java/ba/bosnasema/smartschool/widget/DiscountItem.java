/*
 * Inflates one discount row and fills its amount, suffixed with a percent sign, and its label.
 */
package ba.bosnasema.smartschool.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.Discount;

public class DiscountItem {

    public static View create(Discount discount) {

        LayoutInflater inflater = (LayoutInflater) AppContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.item_discount, null);
        TextView amount = (TextView) layout.findViewById(R.id.item_discount_amount);
        TextView label = (TextView) layout.findViewById(R.id.item_discount_label);

        // A null amount or label shows "?" instead, and the percent sign is dropped when the
        // amount is missing.
        amount.setText(discount.getAmountString() != null ? discount.getAmountString() + "%" : "?");
        label.setText(discount.getLabel() != null ? discount.getLabel() : "?");

        return layout;
    }
}
