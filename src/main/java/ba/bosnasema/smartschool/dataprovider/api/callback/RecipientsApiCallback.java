package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Recipient;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Receives the recipients or error; fromDb marks the cached copy read from the database.
 */
public interface RecipientsApiCallback
{
	void onRecipientsFetchEnd(List<Recipient> recipients, RetrofitError error, boolean fromDb);
}
