package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.UserInfo;

import retrofit.RetrofitError;

/**
 * Receives the user info or error; byUserRequest marks user-started fetches.
 */
public interface UserInfoApiCallback
{
	void onUserInfoFetchEnd(UserInfo userInfo, RetrofitError error, boolean byUserRequest);
}
