package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Finances;

import retrofit.RetrofitError;

/**
 * Receives the finances or error; fromDb marks the cached copy read from the database.
 */
public interface FinancesApiCallback
{
	void onFinancesFetchEnd(Finances finances, RetrofitError error, boolean fromDb);
}
