package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.Lesson;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Receives the timetable lessons or error; fromDb marks the cached copy read from the database.
 */
public interface TimetableApiCallback
{
	void onTimetableFetchEnd(List<Lesson> timeTable, RetrofitError error, boolean fromDb);
}
