/*
 * Saves or loads criterion subjects for a period and cycle through DatabaseManager on a background
 * pool thread. The two public entry points differ only in whether they hand a list to execute.
 */
package ba.bosnasema.smartschool.dataprovider.db.tasks;

import android.os.AsyncTask;

import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Subject;

import java.util.List;

/**
 * Loads or stores criterion subjects for one period and cycle in the background. Callbacks run on
 * the main thread.
 */
public class CriterionDbTask {
    public static void save(List<Subject> criterion, String period, int cycle, DbTaskCallbacks callbacks) {
        execute(criterion, period, cycle, callbacks);
    }

    public static void get(String period, int cycle, DbTaskCallbacks callbacks) {
        execute(null, period, cycle, callbacks);
    }

    private static void execute(List<Subject> criterion, String period, int cycle, DbTaskCallbacks callbacks) {
        new AsyncTask<Void, Void, List<Subject>>() {
            @Override
            protected void onPreExecute() {
                if (callbacks != null) callbacks.onPreExecute();
            }

            @Override
            protected List<Subject> doInBackground(Void... voids) {
                // A null list means read, but an empty list is still non-null and is written. On
                // save, the callback gets the caller's own list back rather than a fresh read from
                // the database.
                if (criterion != null) {
                    DatabaseManager.saveCriterion(criterion, period, cycle);
                    return criterion;
                } else {
                    return DatabaseManager.getCriterion(period, cycle);
                }
            }

            @Override
            protected void onPostExecute(List<Subject> criterion) {
                // Runs on the main thread and passes the typed list as a plain Object, so the
                // callback must cast it.
                if (callbacks != null) callbacks.onPostExecute(criterion);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
