/*
 * Adapts Retrofit's Callback<Login> to a two-method listener, forwarding a success with its Login
 * and Response, or a failure with its RetrofitError.
 */
package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Login;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginApiCallback implements Callback<Login>
{
	private Callbacks mCallbacks;

	/**
	 * The constructor is private, so this factory is the only way to create an instance.
	 */
	public static LoginApiCallback with(Callbacks callbacks)
	{
		return new LoginApiCallback(callbacks);
	}

	private LoginApiCallback(Callbacks callbacks)
	{
		mCallbacks = callbacks;
	}

	@Override
	public void success(Login login, Response response)
	{
		mCallbacks.onLoginFetchSucceed(login, response);
	}

	@Override
	public void failure(RetrofitError error)
	{
		mCallbacks.onLoginFetchFail(error);
	}

	public interface Callbacks
	{
		void onLoginFetchSucceed(Login login, Response response);
		void onLoginFetchFail(RetrofitError error);
	}
}
