/*
 * Signs a user in. The button handler validates the form, disables it and calls
 * SmartSchoolApi.login, whose callback lands in onLoginFetchSucceed or onLoginFetchFail. On
 * success the activity stores the credentials, session token and user type, and saves siblings,
 * periods and modules through DatabaseManager. It then calls onTokenRefresh on a new
 * MyFirebaseInstanceIDService if Play services were found in onResume, and replaces itself with
 * MainActivity. Both outcomes end in loginExecutionEnd, which re-enables the form.
 */
package ba.bosnasema.smartschool.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.SmartSchoolApplication;
import ba.bosnasema.smartschool.app.service.MyFirebaseInstanceIDService;
import ba.bosnasema.smartschool.common.app.activity.LimitedAccessActivity;
import ba.bosnasema.smartschool.dataprovider.CredentialsProvider;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.LoginApiCallback;
import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.CustomSugarRecord;
import ba.bosnasema.smartschool.models.Login;
import ba.bosnasema.smartschool.models.UserType;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends AppCompatActivity implements LoginApiCallback.Callbacks {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Spinner position 0 is treated as no user type chosen, so the form does not submit while it
     * is selected.
     */
    private static final int SPINNER_POSITION_NOTHING = 0;

    private EditText mUsername;
    private EditText mPassword;
    private Spinner mUserTypeSpinner;
    private LinearLayout mLogIn;
    private ProgressBar mProgressBar;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Refreshed on every onResume and read only after a successful login.
     */
    private boolean mServicesAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.apptheme_primary));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.apptheme_primary));
        }

        mUsername = (EditText) findViewById(R.id.login_username);
        mPassword = (EditText) findViewById(R.id.login_password);
        mUserTypeSpinner = (Spinner) findViewById(R.id.login_user_type);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_user_type_selected, getResources().getStringArray(R.array.user_types));
        spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_user_type);
        mUserTypeSpinner.setAdapter(spinnerAdapter);

        mLogIn = (LinearLayout) findViewById(R.id.login_login);
        mProgressBar = (ProgressBar) findViewById(R.id.login_progress_bar);

        mLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lengths are measured after trimming, so whitespace-only input is rejected. The
                // untrimmed text is still what gets sent and saved.
                int usernameLength = mUsername.getText().toString().trim().length();
                int passwordLength = mPassword.getText().toString().trim().length();
                int spinnerSelection = mUserTypeSpinner.getSelectedItemPosition();
                if (!(usernameLength == 0 || passwordLength == 0 || spinnerSelection == SPINNER_POSITION_NOTHING)) {
                    onLoginPreExecute();
                    // The API receives only two user types: position 1 is sent as STUDENT and
                    // every other valid position is sent as PARENT. The finer type (father, mother
                    // or guardian) is saved locally through getSelectedUserType.
                    SmartSchoolApi.login(mUsername.getText().toString(), mPassword.getText().toString(),
                            mUserTypeSpinner.getSelectedItemPosition() == 1 ? UserType.STUDENT : UserType.PARENT,
                            LoginApiCallback.with(LoginActivity.this));
                } else {
                    // Each failed check reports on its own, so all three errors can appear at
                    // once.
                    if (usernameLength == 0)
                        mUsername.setError(getString(R.string.error_username_cant_be_empty));
                    if (passwordLength == 0)
                        mPassword.setError(getString(R.string.error_password_cant_be_empty));
                    if (spinnerSelection == SPINNER_POSITION_NOTHING)
                        Toast.makeText(LoginActivity.this, R.string.error_no_user_type_selected, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking on each resume means the result is re-evaluated when the user comes back from
        // the Play services dialog.
        mServicesAvailable = isGooglePlayServicesAvailable();
    }

    /**
     * Disables every input and the button so that a second login cannot start while one is
     * pending.
     */
    public void onLoginPreExecute() {
        mUsername.setEnabled(false);
        mPassword.setEnabled(false);
        mUserTypeSpinner.setEnabled(false);
        mLogIn.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoginFetchSucceed(Login login, Response response) {
        // A null body is treated as a failure with no error, which shows only the generic sign-in
        // message.
        if (login != null) {
            CredentialsProvider.saveUsername(mUsername.getText().toString());
            CredentialsProvider.savePassword(mPassword.getText().toString());
            // Rows cached from now on belong to this user, as they do after a start.
            CustomSugarRecord.setCurrentUserCode(CredentialsProvider.getCurrentUserCode());
            CredentialsProvider.saveSessionToken(login.getToken());
            CredentialsProvider.saveUserType(getSelectedUserType());
            DatabaseManager.saveSiblings(login.getSiblings());
            DatabaseManager.savePeriods(login.getPeriods());
            DatabaseManager.saveModules(login.getModules());
            // Without Play services the login still completes, with only a warning toast.
            if (mServicesAvailable) {
                new MyFirebaseInstanceIDService().onTokenRefresh();
            } else {
                Toast.makeText(this, R.string.error_google_play_services_not_available, Toast.LENGTH_LONG).show();
            }
            // Because this activity finishes, Back from MainActivity does not return to the login
            // form.
            finish();
            startActivity(new Intent(this, MainActivity.class));
            loginExecutionEnd();
        } else {
            onLoginFetchFail(null);
        }
    }

    @Override
    public void onLoginFetchFail(RetrofitError error) {
        // No toast is shown while LimitedAccessActivity is showing, but the form is re-enabled
        // either way.
        if (!LimitedAccessActivity.isShown()) showError(error);
        loginExecutionEnd();
    }

    private void loginExecutionEnd() {
        mUsername.setEnabled(true);
        mPassword.setEnabled(true);
        mUserTypeSpinner.setEnabled(true);
        mLogIn.setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
    }

    private void showError(RetrofitError e) {
        ba.bosnasema.smartschool.models.Error error = null;
        // Any exception thrown while parsing the error is printed and swallowed, so the generic
        // message always shows. The parsed message is appended only when parsing yields an Error.
        try {
            error = ba.bosnasema.smartschool.models.Error.from(e);
        } catch(Exception ex) { ex.printStackTrace(); }
        String toast = getString(R.string.error_signing_in);
        if (error != null) toast = toast + " " + error.getMessage();
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    private UserType getSelectedUserType() {
        UserType userType;
        // Maps spinner positions 1 to 4 to STUDENT, FATHER, MOTHER and GUARDIAN. Position 0 and
        // any unexpected position default to STUDENT.
        switch (mUserTypeSpinner.getSelectedItemPosition()) {
            case 1:
                userType = UserType.STUDENT;
                break;
            case 2:
                userType = UserType.FATHER;
                break;
            case 3:
                userType = UserType.MOTHER;
                break;
            case 4:
                userType = UserType.GUARDIAN;
                break;
            default:
                userType = UserType.STUDENT;
                break;
        }
        return userType;
    }

    public boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // A fixable problem shows the Play services error dialog and returns false. An unfixable
        // one logs an error, finishes this activity and also returns false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 2404).show();
                return false;
            } else {
                Log.e(SmartSchoolApplication.TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
