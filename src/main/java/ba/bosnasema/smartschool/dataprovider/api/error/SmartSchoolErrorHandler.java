/*
 * Turns Retrofit failures into the throwable the caller sees. A 401 becomes an
 * UnauthorizedException, whose constructor starts a new login. Any other response with a readable
 * ErrorWrapper body is logged, and if its code is the limited-access code, LimitedAccessActivity
 * opens with the server's message. Failures without a response pass through unchanged.
 */
package ba.bosnasema.smartschool.dataprovider.api.error;

import android.util.Log;

import ba.bosnasema.smartschool.common.app.activity.LimitedAccessActivity;
import ba.bosnasema.smartschool.models.ErrorWrapper;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmartSchoolErrorHandler implements ErrorHandler {

    private static final String TAG = SmartSchoolErrorHandler.class.getSimpleName();

    @Override
    public Throwable handleError(RetrofitError cause) {
        Throwable throwable = cause;
        Response r = cause.getResponse();
        if (r != null) {
            Log.e(TAG, "Code: " + r.getStatus());
            Log.e(TAG, "Reason: " + r.getReason());
            if (r.getStatus() == 401) {
                throwable = new UnauthorizedException();
            } else {
                ba.bosnasema.smartschool.models.Error error;
                try {
                    error = ((ErrorWrapper) cause.getBodyAs(ErrorWrapper.class)).getError();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the body can't be read as an ErrorWrapper, the original RetrofitError is
                    // returned and the limited-access check is skipped.
                    return throwable;
                }
                Log.e(TAG, "Error: " + error.toString());

                // Limited access (ACC_LIMITED_ACCESS)
                if (error.getCode().equals("ACC_LIMITED_ACCESS")) {
                    LimitedAccessActivity.show(error.getMessage());
                }
            }
        }
        return throwable;
    }
}
