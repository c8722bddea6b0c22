/*
 * Moves absence storage for one period and cycle onto the AsyncTask thread pool. Both save and get
 * funnel into execute, which writes when it is given a list and reads when it is not. The
 * callbacks, if present, bracket the work and receive either the list just saved or the one
 * loaded.
 */
package ba.bosnasema.smartschool.dataprovider.db.tasks;

import android.os.AsyncTask;

import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Absence;

import java.util.List;

/**
 * Runs absence reads and writes for one period and cycle off the main thread. Callbacks run on
 * the main thread.
 */
public class AbsencesDbTask {
    public static void save(List<Absence> absences, String period, int cycle, DbTaskCallbacks callbacks) {
        execute(absences, period, cycle, callbacks);
    }

    public static void get(String period, int cycle, DbTaskCallbacks callbacks) {
        execute(null, period, cycle, callbacks);
    }

    /**
     * Call this from the main thread, because onPreExecute runs on the calling thread. The
     * executor is parallel, so a get issued right after a save can finish first.
     */
    private static void execute(List<Absence> absences, String period, int cycle, DbTaskCallbacks callbacks) {
        new AsyncTask<Void, Void, List<Absence>>() {
            @Override
            protected void onPreExecute() {
                if (callbacks != null) callbacks.onPreExecute();
            }

            @Override
            protected List<Absence> doInBackground(Void... voids) {
                if (absences != null) {
                    DatabaseManager.saveAbsences(absences, period, cycle);
                    return absences;
                } else {
                    return DatabaseManager.getAbsences(period, cycle);
                }
            }

            @Override
            protected void onPostExecute(List<Absence> absences) {
                if (callbacks != null) callbacks.onPostExecute(absences);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
