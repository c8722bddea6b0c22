/*
 * Stores or fetches the exam list in the background, with no period or cycle key. It uses the same
 * null-means-read scheme as the other db tasks.
 */
package ba.bosnasema.smartschool.dataprovider.db.tasks;

import android.os.AsyncTask;

import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Exam;

import java.util.List;

public class ExamsDbTask {
    public static void save(List<Exam> exams, DbTaskCallbacks callbacks) {
        execute(exams, callbacks);
    }

    public static void get(DbTaskCallbacks callbacks) {
        execute(null, callbacks);
    }

    /**
     * Each call starts a new AsyncTask on the parallel pool. Two saves issued back to back are
     * therefore not guaranteed to reach DatabaseManager in that order.
     */
    private static void execute(List<Exam> exams, DbTaskCallbacks callbacks) {
        new AsyncTask<Void, Void, List<Exam>>() {
            @Override
            protected void onPreExecute() {
                if (callbacks != null) callbacks.onPreExecute();
            }

            @Override
            protected List<Exam> doInBackground(Void... voids) {
                if (exams != null) {
                    DatabaseManager.saveExams(exams);
                    return exams;
                } else {
                    return DatabaseManager.getExams();
                }
            }

            @Override
            protected void onPostExecute(List<Exam> exams) {
                // Not reached if the database call throws, since nothing here catches it.
                if (callbacks != null) callbacks.onPostExecute(exams);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
