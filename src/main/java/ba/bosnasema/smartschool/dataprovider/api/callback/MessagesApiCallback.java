package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Messages;

import retrofit.RetrofitError;

/**
 * Receives the messages or error; fromDb marks the cached copy read from the database.
 */
public interface MessagesApiCallback
{
	void onMessagesFetchEnd(Messages messages, RetrofitError error, boolean fromDb);
}
