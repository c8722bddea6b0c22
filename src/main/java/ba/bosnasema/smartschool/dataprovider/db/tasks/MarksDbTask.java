/*
 * Hands subject marks for a period and cycle to DatabaseManager from a pool thread. It shares the
 * Subject model and the execute shape of the criterion task but calls the marks methods.
 */
package ba.bosnasema.smartschool.dataprovider.db.tasks;

import android.os.AsyncTask;

import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Subject;

import java.util.List;

/**
 * Reads or writes subject marks for one period and cycle off the main thread. Callbacks run on
 * the main thread.
 */
public class MarksDbTask {
    public static void save(List<Subject> marks, String period, int cycle, DbTaskCallbacks callbacks) {
        execute(marks, period, cycle, callbacks);
    }

    public static void get(String period, int cycle, DbTaskCallbacks callbacks) {
        execute(null, period, cycle, callbacks);
    }

    /**
     * The anonymous AsyncTask captures the effectively final parameters. onPreExecute fires at
     * once on the calling thread, then doInBackground runs on the pool, then onPostExecute runs on
     * the main thread.
     */
    private static void execute(List<Subject> marks, String period, int cycle, DbTaskCallbacks callbacks) {
        new AsyncTask<Void, Void, List<Subject>>() {
            @Override
            protected void onPreExecute() {
                if (callbacks != null) callbacks.onPreExecute();
            }

            @Override
            protected List<Subject> doInBackground(Void... voids) {
                if (marks != null) {
                    DatabaseManager.saveMarks(marks, period, cycle);
                    return marks;
                } else {
                    return DatabaseManager.getMarks(period, cycle);
                }
            }

            @Override
            protected void onPostExecute(List<Subject> marks) {
                // The callback sees the result as Object and must cast it back to the Subject
                // list.
                if (callbacks != null) callbacks.onPostExecute(marks);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
