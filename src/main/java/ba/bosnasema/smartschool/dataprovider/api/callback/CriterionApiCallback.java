package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Subject;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Receives the criterion subjects or error; fromDb marks the cached copy read from the database.
 */
public interface CriterionApiCallback
{
	void onCriterionFetchEnd(List<Subject> subjects, RetrofitError error, boolean fromDb);
}
