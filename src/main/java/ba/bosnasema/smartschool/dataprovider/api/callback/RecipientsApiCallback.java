package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Recipient;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Receives the recipients or error; byUserRequest marks user-started fetches.
 */
public interface RecipientsApiCallback
{
	void onRecipientsFetchEnd(List<Recipient> recipients, RetrofitError error, boolean byUserRequest);
}
