/*
 * Saves or loads the lesson timetable through DatabaseManager off the main thread. There is one
 * unkeyed timetable, and the null argument in execute decides between the two.
 */
package ba.bosnasema.smartschool.dataprovider.db.tasks;

import android.os.AsyncTask;

import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Lesson;

import java.util.List;

public class TimetableDbTask {

    public static void save(List<Lesson> timetable, DbTaskCallbacks callbacks) {
        execute(timetable, callbacks);
    }

    public static void get(DbTaskCallbacks callbacks) {
        execute(null, callbacks);
    }

    /**
     * Must be started from the main thread. The optional callbacks then run there too and may
     * touch views, while the database work stays on a pool thread.
     */
    private static void execute(List<Lesson> timetable, DbTaskCallbacks callbacks) {
        new AsyncTask<Void, Void, List<Lesson>>() {
            @Override
            protected void onPreExecute() {
                if (callbacks != null) callbacks.onPreExecute();
            }

            @Override
            protected List<Lesson> doInBackground(Void... voids) {
                if (timetable != null) {
                    DatabaseManager.saveTimetable(timetable);
                    return timetable;
                } else {
                    return DatabaseManager.getTimetable();
                }
            }

            @Override
            protected void onPostExecute(List<Lesson> timetable) {
                // Receives the list as Object.
                if (callbacks != null) callbacks.onPostExecute(timetable);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
