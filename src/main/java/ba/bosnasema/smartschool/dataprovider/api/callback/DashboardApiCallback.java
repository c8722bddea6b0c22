package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Dashboard;

import retrofit.RetrofitError;

/**
 * Receives the dashboard or error; byUserRequest marks user-started fetches.
 */
public interface DashboardApiCallback
{
	void onDashboardFetchEnd(Dashboard dashboard, RetrofitError error, boolean byUserRequest);
}
