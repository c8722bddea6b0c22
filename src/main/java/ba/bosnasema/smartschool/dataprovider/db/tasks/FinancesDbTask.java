package ba.bosnasema.smartschool.dataprovider.db.tasks;

import android.os.AsyncTask;

import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Finances;

/**
 * Reads or writes Finances for one period in the background. Optional callbacks run on the main
 * thread.
 */
public class FinancesDbTask {
    public static void save(Finances finances, String period, DbTaskCallbacks callbacks) {
        execute(finances, period, callbacks);
    }

    public static void get(String period, DbTaskCallbacks callbacks) {
        execute(null, period, callbacks);
    }

    /**
     * A null finances object selects the read path for that period. Work goes to the parallel
     * thread pool, so a save and a get can overlap.
     */
    private static void execute(Finances finances, String period, DbTaskCallbacks callbacks) {
        new AsyncTask<Void, Void, Finances>() {
            @Override
            protected void onPreExecute() {
                if (callbacks != null) callbacks.onPreExecute();
            }

            @Override
            protected Finances doInBackground(Void... voids) {
                // After saving, the given object is returned as is, not reloaded.
                if (finances != null) {
                    DatabaseManager.saveFinances(finances, period);
                    return finances;
                } else {
                    return DatabaseManager.getFinances(period);
                }
            }

            @Override
            protected void onPostExecute(Finances finances) {
                if (callbacks != null) callbacks.onPostExecute(finances);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
