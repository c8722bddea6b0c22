/*
 * Registers the device's current FCM token with the school server whenever Firebase refreshes it,
 * and records a successful registration in preferences.
 */
package ba.bosnasema.smartschool.app.service;

import android.util.Log;

import ba.bosnasema.smartschool.dataprovider.CredentialsProvider;
import ba.bosnasema.smartschool.dataprovider.PreferencesProvider;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolSsnApi;
import ba.bosnasema.smartschool.models.DeviceId;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		registerToken();
	}

	/**
	 * This method is public, so it can also be called outside onTokenRefresh, and it does nothing
	 * while no user is authenticated.
	 */
	public void registerToken() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		// Registration on our server is only attempted when a user is logged
		// in.
		if (CredentialsProvider.isAuthenticated()) {
			SmartSchoolSsnApi.register(refreshedToken,
					new retrofit.Callback<DeviceId>() {
						@Override
						public void success(DeviceId t, Response response) {
							PreferencesProvider.setFcmRegistered(true);
                            Log.i(getClass().getSimpleName(), "New FCM registration completed.");
						}

						// On failure only a log entry is written. The registered flag is left as
						// it was, and no retry is scheduled here.
						@Override
						public void failure(RetrofitError error) {
                            Log.e(getClass().getSimpleName(), "New FCM registration failed.");
						}
					});
		}
	}

}
