package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.ExtraLesson;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Receives the extra lessons or error; fromDb marks the cached copy read from the database.
 */
public interface ExtraLessonsApiCallback
{
	void onExtraLessonsFetchEnd(List<ExtraLesson> extraLessons, RetrofitError error, boolean fromDb);
}
