package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A shop order and its items. The date is kept in seconds, and getDate() converts it to
 * milliseconds. Not stored.
 */
public class Order implements Parcelable {

    private long id_order;
    private String no;
    private long date; // In seconds !
    private String period;
    private List<Product> items;

    public Order(Parcel in) {
        id_order = in.readLong();
        no = in.readString();
        date = in.readLong();
        period = in.readString();
        items = in.readArrayList(Product.class.getClassLoader());
    }

    public long getOrderId() {
        return id_order;
    }

    /**
     * The order number as shown, e.g. "7/2015".
     */
    public String getNo() {
        return no;
    }

    /**
     * Converts seconds to milliseconds, e.g. 90 becomes 90000.
     */
    public long getDate() {
        return date * 1000;
    }

    public String getPeriod() {
        return period;
    }

    /**
     * The list itself, so callers add and remove items in place.
     */
    public List<Product> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id_order);
        dest.writeString(no);
        dest.writeLong(date);
        dest.writeString(period);
        dest.writeList(items);
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
