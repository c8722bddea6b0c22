/*
 * Binds a product to a row view in three ways. create inflates a fresh row, one public into finds
 * the row's children by id, and the other takes them from a ProductsAdapter view holder. All three
 * end in the private into, which loads the image with Picasso. It shows size only when present,
 * shows quantity, equals sign and total only for a non-zero quantity, and shows the menu on
 * request.
 */
package ba.bosnasema.smartschool.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.Product;
import ba.bosnasema.smartschool.widget.adapter.ProductsAdapter;

import com.squareup.picasso.Picasso;

public class ProductItem {

    public static View create(Product product, boolean shouldShowMenu) {

        LayoutInflater inflater = (LayoutInflater) AppContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return into(inflater.inflate(R.layout.item_product, null), product, shouldShowMenu);
    }

    public static View into(View view, Product product, boolean shouldShowMenu) {

        if (view == null)
            return null;

        ImageView image = (ImageView) view.findViewById(R.id.item_product_image);
        TextView name = (TextView) view.findViewById(R.id.item_product_name);
        TextView size = (TextView) view.findViewById(R.id.item_product_size);
        TextView price = (TextView) view.findViewById(R.id.item_product_price);
        TextView quantity = (TextView) view.findViewById(R.id.item_product_quantity);
        View equals = view.findViewById(R.id.item_product_equals_sign);
        TextView total = (TextView) view.findViewById(R.id.item_product_total_price);
        View menu = view.findViewById(R.id.item_product_menu);

        into(image, name, size, price, quantity, equals, total, menu, product, shouldShowMenu);

        return view;
    }

    /**
     * Uses the children already held by the adapter's holder instead of looking them up again, and
     * returns the holder's container.
     */
    public static View into(ProductsAdapter.ViewHolder viewHolder, Product product, boolean shouldShowMenu) {
        into(viewHolder.image, viewHolder.name, viewHolder.size, viewHolder.price, viewHolder.quantity, viewHolder.equals, viewHolder.total, viewHolder.menu, product, shouldShowMenu);
        return viewHolder.container;
    }

    @SuppressLint("SetTextI18n")
    private static void into(ImageView image, TextView name, TextView size, TextView price, TextView quantity, View equals, TextView total, View menu, Product product, boolean shouldShowMenu) {
        // Returns without binding anything when image, name, price or quantity is missing.
        if (image == null || name == null || price == null || quantity == null)
            return;

        Picasso.with(AppContext.get()).load(product.getImage()).into(image);
        
        name.setText(product.getName());

        // Both branches set visibility, so a reused row never keeps the previous product's size
        // state.
        if (product.getSize() != null) {
            size.setText(product.getSize());
            size.setVisibility(View.VISIBLE);
        } else {
            size.setVisibility(View.GONE);
        }

        price.setText(product.getPrice() + " KM");

        // A zero quantity hides the multiplication part, leaving only the unit price.
        if (product.getQuantity() != 0) {
            quantity.setText("x " + product.getQuantity());
            // The total is price multiplied by quantity, with KM appended.
            total.setText(product.getPrice() * product.getQuantity() + " KM");

            quantity.setVisibility(View.VISIBLE);
            equals.setVisibility(View.VISIBLE);
            total.setVisibility(View.VISIBLE);
        } else {
            quantity.setVisibility(View.GONE);
            equals.setVisibility(View.GONE);
            total.setVisibility(View.GONE);
        }

        // The menu's visibility is set on every bind, so reused rows follow the current flag.
        menu.setVisibility(shouldShowMenu ? View.VISIBLE : View.GONE);
    }

}
