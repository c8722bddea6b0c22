/*
 * Carries a success flag and an Error object, exposed through Errorable's getError.
 */
package ba.bosnasema.smartschool.models;

public class Success implements Errorable {

    private boolean success;
    private Error error;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public Error getError() {
        return error;
    }
}
