/*
 * Wraps DatabaseManager's single Dashboard read and write in an AsyncTask on the shared thread
 * pool. Callers on the main thread get the result through DbTaskCallbacks instead of blocking.
 */
package ba.bosnasema.smartschool.dataprovider.db.tasks;

import android.os.AsyncTask;

import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Dashboard;

public class DashboardDbTask {
    public static void save(Dashboard dashboard, DbTaskCallbacks callbacks) {
        execute(dashboard, callbacks);
    }

    public static void get(DbTaskCallbacks callbacks) {
        execute(null, callbacks);
    }

    private static void execute(Dashboard dashboard, DbTaskCallbacks callbacks) {
        new AsyncTask<Void, Void, Dashboard>() {
            @Override
            protected void onPreExecute() {
                if (callbacks != null) callbacks.onPreExecute();
            }

            @Override
            protected Dashboard doInBackground(Void... voids) {
                // Passing null to execute is how get selects the read path, so save cannot store
                // an absent dashboard. A non-null dashboard is written and then handed back
                // unchanged.
                if (dashboard != null) {
                    DatabaseManager.saveDashboard(dashboard);
                    return dashboard;
                } else {
                    return DatabaseManager.getDashboard();
                }
            }

            @Override
            protected void onPostExecute(Dashboard dashboard) {
                if (callbacks != null) callbacks.onPostExecute(dashboard);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
