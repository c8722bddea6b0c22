package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.UserInfo;

import retrofit.RetrofitError;

/**
 * Receives the user info or error; fromDb marks the cached copy read from the database.
 */
public interface UserInfoApiCallback
{
	void onUserInfoFetchEnd(UserInfo userInfo, RetrofitError error, boolean fromDb);
}
