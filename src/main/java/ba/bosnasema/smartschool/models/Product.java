package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product that can be ordered, or an item of an order. An orderable product has no item id, no
 * chosen size and quantity 0; sizes is null for products that come in one size. Not stored.
 */
public class Product implements Parcelable {

    private long id_product;
    private long id_item;
    private String name;
    private String image;
    private float price;
    private String[] sizes;
    private String size;
    private int quantity;

    public Product(Parcel in) {
        id_product = in.readLong();
        id_item = in.readLong();
        name = in.readString();
        image = in.readString();
        price = in.readFloat();
        sizes = in.createStringArray();
        size = in.readString();
        quantity = in.readInt();
    }

    public long getProductId() {
        return id_product;
    }

    /**
     * Identifies the item within its order.
     */
    public long getItemId() {
        return id_item;
    }

    public String getName() {
        return name;
    }

    /**
     * URL of the product's picture.
     */
    public String getImage() {
        return image;
    }

    public float getPrice() {
        return price;
    }

    public String[] getSizes() {
        return sizes;
    }

    /**
     * The size chosen for an order item, null when none was.
     */
    public String getSize() {
        return size;
    }

    public int getQuantity() {
        return quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id_product);
        dest.writeLong(id_item);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeFloat(price);
        dest.writeStringArray(sizes);
        dest.writeString(size);
        dest.writeInt(quantity);
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
