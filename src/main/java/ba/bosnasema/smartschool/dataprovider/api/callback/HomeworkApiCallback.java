package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Homework;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Receives the homework or error; fromDb marks the cached copy read from the database.
 */
public interface HomeworkApiCallback
{
	void onHomeworkFetchEnd(List<Homework> homework, RetrofitError error, boolean fromDb);
}
