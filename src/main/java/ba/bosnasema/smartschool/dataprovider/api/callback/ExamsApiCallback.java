package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Exam;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Receives the exams or error; byUserRequest marks user-started fetches.
 */
public interface ExamsApiCallback
{
	void onExamsFetchEnd(List<Exam> exams, RetrofitError error, boolean byUserRequest);
}
