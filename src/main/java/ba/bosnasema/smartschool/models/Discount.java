/*
 * Carries a discount's label, percentage and period between components as a Parcelable and formats
 * the percentage for display. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A labelled discount of the finances, the amount in percent. The period is set through
 * setPeriod before saving.
 */
public class Discount extends CustomSugarRecord implements Parcelable {

    private String label;
    private float amount;
    private String period;

    public Discount() {
        super();
    }

    public Discount(Parcel in) {
        label = in.readString();
        amount = in.readFloat();
        period = in.readString();
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns null for 0. A whole percentage such as 10.0 gives "10", and a fractional one such as
     * 7.5 gives "7.5" through the float's own text.
     */
    public String getAmountString() {
        if (amount == 0)
            return null;

        if (amount == (long) amount)
            return String.format("%d", (long) amount);
        else
            return String.format("%s", amount);
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeFloat(amount);
        dest.writeString(period);
    }

    public static final Parcelable.Creator<Discount> CREATOR = new Parcelable.Creator<Discount>() {
        public Discount createFromParcel(Parcel in) {
            return new Discount(in);
        }

        public Discount[] newArray(int size) {
            return new Discount[size];
        }
    };
}
