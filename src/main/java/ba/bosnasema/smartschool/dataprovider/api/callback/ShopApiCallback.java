/*
 * Listener for a finished shop fetch, receiving the shop or error.
 */
package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Shop;

import retrofit.RetrofitError;

public interface ShopApiCallback
{
	void onShopFetchEnd(Shop shop, RetrofitError error);
}
