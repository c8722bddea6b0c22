/*
 * Bridges recipient list storage to the main thread. Execute starts an AsyncTask whose background
 * step either saves the given list or loads the stored one. Its callbacks report the start and the
 * result.
 */
package ba.bosnasema.smartschool.dataprovider.db.tasks;

import android.os.AsyncTask;

import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Recipient;

import java.util.List;

public class RecipientsDbTask {
    public static void save(List<Recipient> recipients, DbTaskCallbacks callbacks) {
        execute(recipients, callbacks);
    }

    public static void get(DbTaskCallbacks callbacks) {
        execute(null, callbacks);
    }

    private static void execute(List<Recipient> recipients, DbTaskCallbacks callbacks) {
        new AsyncTask<Void, Void, List<Recipient>>() {
            @Override
            protected void onPreExecute() {
                // Runs synchronously on the caller's thread before the background step starts.
                if (callbacks != null) callbacks.onPreExecute();
            }

            @Override
            protected List<Recipient> doInBackground(Void... voids) {
                // The passed list is returned rather than re-read, so the save callback gets
                // exactly what was supplied.
                if (recipients != null) {
                    DatabaseManager.saveRecipients(recipients);
                    return recipients;
                } else {
                    return DatabaseManager.getRecipients();
                }
            }

            @Override
            protected void onPostExecute(List<Recipient> recipients) {
                if (callbacks != null) callbacks.onPostExecute(recipients);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
