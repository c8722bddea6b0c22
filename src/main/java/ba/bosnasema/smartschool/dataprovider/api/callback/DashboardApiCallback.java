package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Dashboard;

import retrofit.RetrofitError;

/**
 * Receives the dashboard or error; fromDb marks the cached copy read from the database.
 */
public interface DashboardApiCallback
{
	void onDashboardFetchEnd(Dashboard dashboard, RetrofitError error, boolean fromDb);
}
