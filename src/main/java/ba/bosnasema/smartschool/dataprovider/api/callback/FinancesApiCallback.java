package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Finances;

import retrofit.RetrofitError;

/**
 * Receives the finances or error; byUserRequest marks user-started fetches.
 */
public interface FinancesApiCallback
{
	void onFinancesFetchEnd(Finances finances, RetrofitError error, boolean byUserRequest);
}
