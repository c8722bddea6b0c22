/*
 * Listener for a finished order-details fetch, receiving the order or an error.
 */
package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Order;

import retrofit.RetrofitError;

public interface OrderDetailsApiCallback
{
	void onOrderDetailsFetchEnd(Order order, RetrofitError error);
}
