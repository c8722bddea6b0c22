package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Exam;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Receives the exams or error; fromDb marks the cached copy read from the database.
 */
public interface ExamsApiCallback
{
	void onExamsFetchEnd(List<Exam> exams, RetrofitError error, boolean fromDb);
}
