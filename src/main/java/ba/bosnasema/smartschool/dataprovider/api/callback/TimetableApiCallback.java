package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Lesson;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Receives the timetable lessons or error; byUserRequest marks user-started fetches.
 */
public interface TimetableApiCallback
{
	void onTimetableFetchEnd(List<Lesson> timeTable, RetrofitError error, boolean byUserRequest);
}
