package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Homework;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Receives the homework or error; byUserRequest marks user-started fetches.
 */
public interface HomeworkApiCallback
{
	void onHomeworkFetchEnd(List<Homework> homework, RetrofitError error, boolean byUserRequest);
}
