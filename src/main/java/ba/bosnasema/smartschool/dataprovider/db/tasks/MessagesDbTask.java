/*
 * Persists or loads the single Messages object in the background. Get passes null into execute,
 * and doInBackground treats that as a read request.
 */
package ba.bosnasema.smartschool.dataprovider.db.tasks;

import android.os.AsyncTask;

import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Messages;

public class MessagesDbTask {

    public static void save(Messages messages, DbTaskCallbacks callbacks) {
        execute(messages, callbacks);
    }

    public static void get(DbTaskCallbacks callbacks) {
        execute(null, callbacks);
    }

    /**
     * Runs on the parallel pool, so a save and a get started close together can overlap. The get
     * may return what was stored before the save.
     */
    private static void execute(Messages messages, DbTaskCallbacks callbacks) {
        new AsyncTask<Void, Void, Messages>() {
            @Override
            protected void onPreExecute() {
                if (callbacks != null) callbacks.onPreExecute();
            }

            @Override
            protected Messages doInBackground(Void... voids) {
                if (messages != null) {
                    DatabaseManager.saveMessages(messages);
                    return messages;
                } else {
                    return DatabaseManager.getMessages();
                }
            }

            @Override
            protected void onPostExecute(Messages messages) {
                // Not reached if the database call throws.
                if (callbacks != null) callbacks.onPostExecute(messages);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
