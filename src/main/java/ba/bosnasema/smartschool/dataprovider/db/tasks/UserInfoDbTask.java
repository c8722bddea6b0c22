/*
 * Persists or fetches the single UserInfo record in the background. It reports back through
 * optional DbTaskCallbacks on the main thread.
 */
package ba.bosnasema.smartschool.dataprovider.db.tasks;

import android.os.AsyncTask;

import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.UserInfo;

public class UserInfoDbTask {

    public static void save(UserInfo userInfo, DbTaskCallbacks callbacks) {
        execute(userInfo, callbacks);
    }

    public static void get(DbTaskCallbacks callbacks) {
        execute(null, callbacks);
    }

    /**
     * Each call builds a fresh AsyncTask, so concurrent save and get calls run in parallel on the
     * pool with no ordering between them.
     */
    private static void execute(UserInfo userInfo, DbTaskCallbacks callbacks) {
        new AsyncTask<Void, Void, UserInfo>() {
            @Override
            protected void onPreExecute() {
                if (callbacks != null) callbacks.onPreExecute();
            }

            @Override
            protected UserInfo doInBackground(Void... voids) {
                // A non-null userInfo is saved and returned as is. A null one triggers
                // getUserInfo, whose result goes straight to the callback.
                if (userInfo != null) {
                    DatabaseManager.saveUserInfo(userInfo);
                    return userInfo;
                } else {
                    return DatabaseManager.getUserInfo();
                }
            }

            @Override
            protected void onPostExecute(UserInfo userInfo) {
                if (callbacks != null) callbacks.onPostExecute(userInfo);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
