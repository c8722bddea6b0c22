/*
 * Routes extra lessons for a period and cycle between callers and DatabaseManager on a background
 * thread. Save hands its list to execute and get hands null, and that null check alone picks the
 * write or the read.
 */
package ba.bosnasema.smartschool.dataprovider.db.tasks;

import android.os.AsyncTask;

import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.ExtraLesson;

import java.util.List;

/**
 * Reads or writes extra lessons for one period and cycle off the main thread. Callbacks are
 * optional and run on the main thread.
 */
public class ExtraLessonsDbTask {
    public static void save(List<ExtraLesson> extraLessons, String period, int cycle, DbTaskCallbacks callbacks) {
        execute(extraLessons, period, cycle, callbacks);
    }

    public static void get(String period, int cycle, DbTaskCallbacks callbacks) {
        execute(null, period, cycle, callbacks);
    }

    /**
     * The period and cycle go unchanged to both the save and the load. A get sees a save only if
     * both use the same pair and the save has already run on the pool.
     */
    private static void execute(List<ExtraLesson> extraLessons, String period, int cycle, DbTaskCallbacks callbacks) {
        new AsyncTask<Void, Void, List<ExtraLesson>>() {
            @Override
            protected void onPreExecute() {
                if (callbacks != null) callbacks.onPreExecute();
            }

            @Override
            protected List<ExtraLesson> doInBackground(Void... voids) {
                if (extraLessons != null) {
                    DatabaseManager.saveExtraLessons(extraLessons, period, cycle);
                    return extraLessons;
                } else {
                    return DatabaseManager.getExtraLessons(period, cycle);
                }
            }

            @Override
            protected void onPostExecute(List<ExtraLesson> extraLessons) {
                // The callback receives the list as an Object and must cast it back.
                if (callbacks != null) callbacks.onPostExecute(extraLessons);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
