/*
 * On each broadcast it receives, retries the SSN logout when the last attempt was not recorded as
 * a success. It stores the result, so later broadcasts stop retrying once one attempt succeeds.
 */
package ba.bosnasema.smartschool.content.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolSsnApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmartSchoolSsnApi.wasUnregisterSuccess()) {
            SmartSchoolSsnApi.logout(new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    SmartSchoolSsnApi.setUnregisterSuccess(true);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Leaving the flag false keeps the retry armed for the next broadcast.
                    SmartSchoolSsnApi.setUnregisterSuccess(false);
                }
            });
        }
    }

}
