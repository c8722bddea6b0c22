/*
 * Listener for a finished orderable-products fetch; it receives the product list or the Retrofit
 * error.
 */
package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Product;

import java.util.List;

import retrofit.RetrofitError;

public interface OrderablesApiCallback
{
	void onOrderablesFetchEnd(List<Product> products, RetrofitError error);
}
