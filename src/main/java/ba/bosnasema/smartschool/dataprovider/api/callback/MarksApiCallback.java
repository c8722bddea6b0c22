package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Subject;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Receives the marks subjects or error; fromDb marks the cached copy read from the database.
 */
public interface MarksApiCallback
{
	void onMarksFetchEnd(List<Subject> subjects, RetrofitError error, boolean fromDb);
}
