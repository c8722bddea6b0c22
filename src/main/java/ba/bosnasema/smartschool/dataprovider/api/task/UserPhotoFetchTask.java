/*
 * Loads a user's photo off the main thread and saves it to a file on success; on failure it hands
 * back the saved copy instead. The callbacks run on the main thread before and after the fetch. A
 * null code is passed to the API as is, while the current username is used as the file key.
 */
package ba.bosnasema.smartschool.dataprovider.api.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import ba.bosnasema.smartschool.dataprovider.CredentialsProvider;
import ba.bosnasema.smartschool.dataprovider.FileManager;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;

public class UserPhotoFetchTask extends AsyncTask<Void, Void, Bitmap> {

    public interface Callbacks {
        void onUserPhotoFetchTaskPreExecute();

        void onUserPhotoFetchTaskPostExecute(Bitmap b);
    }

    private Callbacks mCallbacks;
    private String code;

    public UserPhotoFetchTask(String code, Callbacks callbacks) {
        mCallbacks = callbacks;
        this.code = code;
    }

    public void executeSerial() {
        execute();
    }

    public void executeParallel() {
        // Runs alongside other tasks on the shared pool, whereas executeSerial goes through the
        // default executor and queues behind other tasks.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mCallbacks != null) {
            mCallbacks.onUserPhotoFetchTaskPreExecute();
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap b;

        try {
            b = SmartSchoolApi.getUserPhoto(code);
        } catch (Exception e) {
            e.printStackTrace();
            b = null;
        }

        return b;
    }

    @Override
    protected void onPostExecute(Bitmap b) {
        super.onPostExecute(b);
        if (b != null) {
            FileManager.saveUserPhoto(code != null ? code : CredentialsProvider.getUsername(), b);
            if (mCallbacks != null) {
                mCallbacks.onUserPhotoFetchTaskPostExecute(b);
            }
        } else {
            if (mCallbacks != null) {
                mCallbacks.onUserPhotoFetchTaskPostExecute(
                        FileManager.getUserPhoto(code != null ? code : CredentialsProvider.getUsername())
                );
            }
        }
    }

}
