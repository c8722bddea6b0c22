/*
 * Static wrapper around SmartSchoolSsnService that registers the device for push messages,
 * acknowledges them and unregisters it. init must run first: it stores the Context and builds the
 * Retrofit adapter. Until then every other method fails on the null static fields. register sends
 * user and device details and stores the server's device id and the registration id in the private
 * "ssn" preferences. acknowledgeMessage and logout read those stored values back, and the
 * no-argument logout records its outcome so wasUnregisterSuccess can report it later.
 */
package ba.bosnasema.smartschool.dataprovider.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import ba.bosnasema.smartschool.dataprovider.CredentialsProvider;
import ba.bosnasema.smartschool.models.DeviceId;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmartSchoolSsnApi
{
	/**
	 * Form field names used as keys in the map that register sends.
	 */
	private static final String PARAM_CODE = "studentCode";
	private static final String PARAM_TOKEN = "token";
	private static final String PARAM_USER_TYPE = "userType";
	private static final String PARAM_REGISTRATION_ID = "registrationId";
	private static final String PARAM_OS_VERSION = "osVersion";
	private static final String PARAM_OS_API_LEVEL = "apiLevel";
	private static final String PARAM_DEVICE = "device";
	private static final String PARAM_MODEL = "model";
	private static final String PARAM_PRODUCT = "product";
	private static final String PARAM_APP_VERSION = "appVersion";
	private static final String PARAM_LOCALE = "locale";

	/**
	 * Keys in the "ssn" SharedPreferences file.
	 */
	private static final String PREF_GCM_DEVICE_ID = "gcm_device_id";
	private static final String PREF_GCM_REG_ID = "gcm_reg_id";
	private static final String PREF_UNREG_SUCCESS = "unreg_success";

	public static final String API_HOST = "https://api.school-portal.example/ssn/v2";

	/**
	 * Set only by init; needed for package info, locale and preferences.
	 */
	private static Context sContext;
	private static SmartSchoolSsnService sService;

	public static void init(Context context)
	{
		sContext = context;

		// Initialize Retrofit
		RestAdapter retrofit = new RestAdapter.Builder()
			.setEndpoint(System.getProperty("smartschool.ssn.url", API_HOST))
			.setLogLevel(RestAdapter.LogLevel.BASIC)
			.build();

		// The endpoint comes from the system property "smartschool.ssn.url" if it is set,
		// otherwise API_HOST.
		sService = retrofit.create(SmartSchoolSsnService.class);
	}

	/**
	 * Builds the form map from the current credentials, build fields, app version and locale, then
	 * posts it asynchronously.
	 */
	public static void register(final String registrationId, final Callback<DeviceId> cb)
	{
		final Map<String, String> params = new HashMap<>();

		params.put(PARAM_CODE, CredentialsProvider.getCurrentUserCode());
		params.put(PARAM_TOKEN, CredentialsProvider.getSessionToken());
		// Concatenating with "" turns the int user type into a String for the map.
		params.put(PARAM_USER_TYPE, "" + CredentialsProvider.getUserType().getValue());

		params.put(PARAM_OS_VERSION, Build.VERSION.RELEASE);
		// Build.VERSION.SDK holds the API level as a String.
		params.put(PARAM_OS_API_LEVEL, Build.VERSION.SDK);
		params.put(PARAM_DEVICE, Build.DEVICE);
		params.put(PARAM_MODEL, Build.MODEL);
		params.put(PARAM_PRODUCT, Build.PRODUCT);

		try
		{
			// If the package lookup fails, the app version key is left out of the map and
			// registration proceeds.
			params.put(PARAM_APP_VERSION, sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// Only the language code is sent, e.g. "en", not the country.
		params.put(PARAM_LOCALE, sContext.getResources().getConfiguration().locale.getLanguage());
		params.put(PARAM_REGISTRATION_ID, registrationId);

		sService.register(params, new Callback<DeviceId>()
		{
			@Override
			public void success(DeviceId deviceId, Response response)
			{
				if(deviceId != null)
				{
					// The device id is stored only when both error fields are null; either way
					// cb.success still receives the DeviceId, even a null one.
					if(deviceId.getError() == null && deviceId.getErrorCode() == null)
					{
						saveGcmDeviceId(deviceId.getDeviceId());
						Log.i(getClass().getSimpleName(), "Saved Device ID after FCM registration.");
					}
					else
						Log.e(getClass().getSimpleName(), "Couldn't save Device ID after FCM registration.");
				}
				cb.success(deviceId, response);
			}

			@Override
			public void failure(RetrofitError error)
			{
				// Only logs the failure; the error is forwarded unchanged to the caller.
				Log.i(getClass().getSimpleName(), "Couldn't register for FCM on server.");
				cb.failure(error);
			}
		});

		// Save Registration ID regardless of whether the registration on the server was successful or not
		saveGcmRegId(registrationId);
	}

	/**
	 * Marks the received GCM message as delivered
	 *
	 * @param timestamp messages's timestamp
	 */
	public static void acknowledgeMessage(long timestamp)
	{
		// Passes a callback that ignores the outcome, so a failed acknowledgement is silent.
		acknowledgeMessage(timestamp, new Callback<Response>()
		{
			@Override
			public void success(Response response, Response response2)
			{
			}

			@Override
			public void failure(RetrofitError error)
			{
			}
		});
	}

	/**
	 * Sends the stored device id, which is 0 if register never saved one, and "" as the version if
	 * the lookup fails.
	 */
	public static void acknowledgeMessage(long timestamp, Callback<Response> cb)
	{
		String appVersion = "";

		try
		{
			appVersion = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		sService.acknowledge(getGcmDeviceId(), timestamp, appVersion, cb);
	}

	/**
	 * Unregisters the device on the server
	 */
	public static void logout()
	{
		// Persists whether unregistering succeeded so the result is available after this call
		// returns.
		logout(new Callback<Response>()
		{
			@Override
			public void success(Response response, Response response2)
			{
				setUnregisterSuccess(true);
			}

			@Override
			public void failure(RetrofitError error)
			{
				setUnregisterSuccess(false);
			}
		});
	}

	public static void logout(Callback<Response> cb)
	{
		// The registration id is null if register never ran, and the device id is 0 if none was
		// stored.
		sService.logout(getGcmRegId(), getGcmDeviceId(), cb);
	}

	private static SharedPreferences getSharedPrefs()
	{
		// MODE_PRIVATE keeps the file readable only by this app.
		return sContext.getSharedPreferences("ssn", Context.MODE_PRIVATE);
	}

	public static void setUnregisterSuccess(boolean value)
	{
		// commit() writes to disk synchronously; its boolean result is ignored.
		getSharedPrefs().edit().putBoolean(PREF_UNREG_SUCCESS, value).commit();
	}

	public static boolean wasUnregisterSuccess()
	{
		// Defaults to false when no logout outcome has been recorded.
		return getSharedPrefs().getBoolean(PREF_UNREG_SUCCESS, false);
	}

	public static void saveGcmDeviceId(long id)
	{
		getSharedPrefs().edit().putLong(PREF_GCM_DEVICE_ID, id).commit();
	}

	public static long getGcmDeviceId()
	{
		// Returns 0 when no device id has been saved.
		return getSharedPrefs().getLong(PREF_GCM_DEVICE_ID, 0);
	}

	public static void saveGcmRegId(String regId)
	{
		getSharedPrefs().edit().putString(PREF_GCM_REG_ID, regId).commit();
	}

	public static String getGcmRegId()
	{
		// Returns null when no registration id has been saved.
		return getSharedPrefs().getString(PREF_GCM_REG_ID, null);
	}
}
