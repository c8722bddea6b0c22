/*
 * No-op hooks around each db task, with results arriving untyped as Object.
 */
package ba.bosnasema.smartschool.dataprovider.db.tasks;

public abstract class DbTaskCallbacks {
    public void onPreExecute()   {}
    public void onPostExecute(Object object)   {}
}
