package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import retrofit.RetrofitError;

/**
 * Error sent by the server inside an error body: {"error": {"code": …, "message": …}}.
 */
public class Error implements Parcelable {

    private String code;
    private String message;

    public Error(Parcel in) {
        code = in.readString();
        message = in.readString();
    }

    /**
     * Reads the body of the failed response as an ErrorWrapper, the same way
     * SmartSchoolErrorHandler does. Throws when there is no body or it is not such JSON, so
     * callers catch.
     */
    public static Error from(RetrofitError error) {
        return ((ErrorWrapper) error.getBodyAs(ErrorWrapper.class)).getError();
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * For logs, e.g. "ACC_LIMITED_ACCESS: Limited access".
     */
    @Override
    public String toString() {
        return code + ": " + message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<Error> CREATOR = new Parcelable.Creator<Error>() {
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
}
