/*
 * Carries the shop's state between components as a Parcelable. The Parcel constructor reads the
 * fields in the order writeToParcel writes them. The open flag travels as an int, 1 for true and 0
 * for false, and is read back by comparing with 1.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The school shop: whether it is open, when it opens and closes (kept in seconds, returned in
 * milliseconds), the period new orders belong to, and the user's orders. Not stored.
 */
public class Shop implements Parcelable {

    private boolean open;
    private long open_date;
    private long close_date;
    private String period;
    private List<Order> orders;

    public Shop(Parcel in) {
        open = in.readInt() == 1;
        open_date = in.readLong();
        close_date = in.readLong();
        period = in.readString();
        // Order's class loader lets readArrayList find Order's CREATOR for each element, and each
        // Order in turn reads its Product items.
        orders = in.readArrayList(Order.class.getClassLoader());
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Multiplies the stored seconds by 1000, so 3600 gives 3600000 milliseconds; writeToParcel
     * writes the raw seconds.
     */
    public long getOpenDate() {
        return open_date * 1000;
    }

    public long getCloseDate() {
        return close_date * 1000;
    }

    public String getPeriod() {
        return period;
    }

    public List<Order> getOrders() {
        return orders;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(open ? 1 : 0);
        dest.writeLong(open_date);
        dest.writeLong(close_date);
        dest.writeString(period);
        dest.writeList(orders);
    }

    public static final Parcelable.Creator<Shop> CREATOR = new Parcelable.Creator<Shop>() {
        public Shop createFromParcel(Parcel in) {
            return new Shop(in);
        }

        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };
}
