package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Messages;

import retrofit.RetrofitError;

/**
 * Receives the messages or error; byUserRequest marks user-started fetches.
 */
public interface MessagesApiCallback
{
	void onMessagesFetchEnd(Messages messages, RetrofitError error, boolean byUserRequest);
}
