/*
 * Keeps homework reads and writes off the main thread. The list is written, or read when absent,
 * through DatabaseManager on the AsyncTask pool. The optional callbacks fire on the main thread
 * before and after the work.
 */
package ba.bosnasema.smartschool.dataprovider.db.tasks;

import android.os.AsyncTask;

import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Homework;

import java.util.List;

public class HomeworkDbTask {
    public static void save(List<Homework> homework, DbTaskCallbacks callbacks) {
        execute(homework, callbacks);
    }

    public static void get(DbTaskCallbacks callbacks) {
        execute(null, callbacks);
    }

    private static void execute(List<Homework> homework, DbTaskCallbacks callbacks) {
        new AsyncTask<Void, Void, List<Homework>>() {
            @Override
            protected void onPreExecute() {
                if (callbacks != null) callbacks.onPreExecute();
            }

            @Override
            protected List<Homework> doInBackground(Void... voids) {
                // An empty list is non-null, so it goes to saveHomework instead of triggering a
                // load. The same list object is then returned to onPostExecute.
                if (homework != null) {
                    DatabaseManager.saveHomework(homework);
                    return homework;
                } else {
                    return DatabaseManager.getHomework();
                }
            }

            @Override
            protected void onPostExecute(List<Homework> homework) {
                if (callbacks != null) callbacks.onPostExecute(homework);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
