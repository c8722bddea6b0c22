/*
 * Declares three form-encoded POSTs to the push-notification server, for registering,
 * acknowledging and logging out a device; SmartSchoolSsnApi supplies every value.
 */
package ba.bosnasema.smartschool.dataprovider.api;

import ba.bosnasema.smartschool.models.DeviceId;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface SmartSchoolSsnService
{
	/**
	 * Only this call sets a fixed User-Agent; each FieldMap entry becomes one form field.
	 */
	@Headers("User-Agent: Smart School Android Client")
	@FormUrlEncoded
	@POST("/egrade/register-device")
	public void register(@FieldMap Map<String, String> map, Callback<DeviceId> cb);

	@FormUrlEncoded
	@POST("/egrade/acknowledge")
	public void acknowledge(
		@Field("deviceId") long deviceId,
		@Field("timestamp") long timestamp,
		@Field("app_version") String appVersion,
		Callback<Response> cb
	);

	/**
	 * Identifies the device by both the registration id and the numeric device id.
	 */
	@FormUrlEncoded
	@POST("/egrade/logout-device")
	public void logout(
		@Field("registrationId") String registrationId,
		@Field("deviceId") long deviceId,
		Callback<Response> cb
	);
}
