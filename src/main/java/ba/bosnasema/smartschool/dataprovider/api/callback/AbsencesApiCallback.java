package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Absence;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Receives the absences result or error; fromDb marks the cached copy read from the database.
 */
public interface AbsencesApiCallback
{
	void onAbsencesFetchEnd(List<Absence> absences, RetrofitError error, boolean fromDb);
}
