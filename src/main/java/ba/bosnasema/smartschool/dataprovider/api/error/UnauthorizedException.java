/*
 * Recovers from an expired session. Creating an instance on a 401 starts at most one background
 * login at a time and saves the token it returns. If the current user code equals the username,
 * the periods and modules are stored. Otherwise the code swaps to the current user to get a token
 * for that user. Each successful path ends in a REAUTHENTICATED broadcast. The static flags
 * sAuthenticating and sSwapping are shared by all instances, and isAuthenticating lets other code
 * see whether a login is still pending.
 */
package ba.bosnasema.smartschool.dataprovider.api.error;

import android.content.Intent;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import ba.bosnasema.smartschool.common.content.CommonContext;
import ba.bosnasema.smartschool.content.receiver.SmartSchoolAction;
import ba.bosnasema.smartschool.dataprovider.CredentialsProvider;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.LoginApiCallback;
import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Login;
import ba.bosnasema.smartschool.models.SwapResult;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UnauthorizedException extends Throwable {

    private static final String TAG = UnauthorizedException.class.getSimpleName();

    private static final AtomicBoolean sAuthenticating = new AtomicBoolean();
    /**
     * True while a swap request is in flight; it is set before the call and cleared in both swap
     * callbacks.
     */
    private static boolean sSwapping;
    /**
     * Session token read when this instance began the login; it stays null on instances that
     * skipped the login, and it is written back if the swap fails.
     */
    private String invalidToken;

    public UnauthorizedException() {
        // Only the first 401 while a login is pending starts a new one. Later instances skip it
        // and leave invalidToken null.
        // The flag is checked and set in one step: error handlers run on several threads.
        if (sAuthenticating.compareAndSet(false, true)) {
            Log.e(TAG, "Unauthorized; requesting new session token.");
            invalidToken = CredentialsProvider.getSessionToken();
            SmartSchoolApi.login(LoginApiCallback.with(new LoginApiCallback.Callbacks() {
                @Override
                public void onLoginFetchSucceed(Login l, Response r) {
                    if (l != null) {
                        CredentialsProvider.saveSessionToken(l.getToken());
                        if (CredentialsProvider.getCurrentUserCode().equals(CredentialsProvider.getUsername())) {
                            // The parent user is currently logged in.
                            DatabaseManager.savePeriods(l.getPeriods());
                            DatabaseManager.saveModules(l.getModules());
                            notifyReauthenticated();
                        } else { // The parent user is currently not logged in; we need to swap to him.
                            swapToCurrentUser();
                        }
                        Log.i(TAG, "Saved new session token after regeneration.");
                    } else {
                        Log.e(TAG, "Failed to obtain new session token.");
                    }
                    // This flag is cleared after the branch above returns, so a swap started there
                    // keeps running under sSwapping after a new login may already be allowed.
                    sAuthenticating.set(false);
                }

                @Override
                public void onLoginFetchFail(RetrofitError cause) {
                    // Nothing is saved on failure; clearing the flag lets the next 401 start
                    // another login.
                    sAuthenticating.set(false);
                }
            }));
        }
    }

    private void swapToCurrentUser() {
        // The codes are checked again here, so a call made when they already match does nothing.
        if (!sSwapping && !CredentialsProvider.getCurrentUserCode().equals(CredentialsProvider.getUsername())) {
            sSwapping = true;
            SmartSchoolApi.swap(
                    CredentialsProvider.getUsername(),
                    CredentialsProvider.getCurrentUserCode(),
                    new Callback<SwapResult>() {
                        @Override
                        public void success(SwapResult r, Response response) {
                            CredentialsProvider.saveSessionToken(r.getToken());
                            // Only periods are saved on this path; modules are not.
                            DatabaseManager.savePeriods(r.getPeriods());
                            Log.i(TAG, "Saved new session token after sibling swap.");
                            notifyReauthenticated();
                            end();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.e(TAG, "Couldn't swap to the current user. Invalidating session token.");
                            // Puts back the token that was stored when the login began, replacing
                            // the one saved from the fresh login.
                            CredentialsProvider.saveSessionToken(invalidToken);
                            end();
                        }

                        private void end() {
                            sSwapping = false;
                        }
                    }
            );
        }
    }

    private void notifyReauthenticated() {
        CommonContext.get().sendBroadcast(new Intent(SmartSchoolAction.REAUTHENTICATED));
    }

    /**
     * Reports whether a login started by any instance has yet to call back.
     */
    public static boolean isAuthenticating() {
        return sAuthenticating.get();
    }

}
