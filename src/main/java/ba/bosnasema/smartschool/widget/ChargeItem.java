/*
 * Inflates one charge row and fills its amount, suffixed with KM, and its label.
 */
package ba.bosnasema.smartschool.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.Charge;

public class ChargeItem {

    public static View create(Charge charge) {

        LayoutInflater inflater = (LayoutInflater) AppContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.item_charge, null);
        TextView amount = (TextView) layout.findViewById(R.id.item_charge_amount);
        TextView label = (TextView) layout.findViewById(R.id.item_charge_label);

        // A null amount or label shows "?" in its place, and the KM suffix is dropped with a
        // missing amount.
        amount.setText(charge.getAmountString() != null ? charge.getAmountString() + " KM" : "?");
        label.setText(charge.getLabel() != null ? charge.getLabel() : "?");

        return layout;
    }
}
