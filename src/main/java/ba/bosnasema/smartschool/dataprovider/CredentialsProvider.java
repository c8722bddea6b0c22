/*
 * Keeps login data, user type and the current user code in a private preferences file named
 * credentials, through static accessors that share one preferences instance and one editor. init
 * must run first, since every accessor uses those fields. logout reaches into other stores: it
 * ends API sessions, empties this file and the database, and resets the dismissed announcements
 * and two learned flags.
 */
package ba.bosnasema.smartschool.dataprovider;

import android.content.Context;
import android.content.SharedPreferences;

import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolSsnApi;
import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.CustomSugarRecord;
import ba.bosnasema.smartschool.models.UserType;

import java.util.ArrayList;

public class CredentialsProvider {

    public static final String DEFAULT_USERNAME = "NO_USERNAME";

    private static final String PREFS_NAME = "credentials";

    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_USER_TYPE = "user_type";
    private static final String PREF_CURRENT_USER_CODE = "current_user_code";
    private static final String PREF_TOKEN = "session_token";

    /**
     * Both stay null until init; the single editor is reused, and each save commits synchronously
     * before returning.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static void saveUsername(String username) {
        editor.putString(PREF_USERNAME, username).commit();
    }

    public static String getUsername() {
        return prefs.getString(PREF_USERNAME, DEFAULT_USERNAME);
    }

    public static void savePassword(String password) {
        editor.putString(PREF_PASSWORD, password).commit();
    }

    public static String getPassword() {
        return prefs.getString(PREF_PASSWORD, null);
    }

    public static void saveSessionToken(String token) {
        editor.putString(PREF_TOKEN, token).commit();
    }

    public static String getSessionToken() {
        return prefs.getString(PREF_TOKEN, null);
    }

    public static void saveUserType(UserType userType) {
        editor.putInt(PREF_USER_TYPE, userType.getValue()).commit();
    }

    public static UserType getUserType() {
        // Stored as the enum's integer value and read back as 0 when nothing was saved.
        return UserType.valueOf(prefs.getInt(PREF_USER_TYPE, 0));
    }

    /**
     * Folds FATHER, MOTHER and GUARDIAN into PARENT; any other type is returned unchanged.
     */
    public static UserType getSimpleUserType() {
        UserType type = getUserType();
        if (type == UserType.FATHER || type == UserType.MOTHER || type.equals(UserType.GUARDIAN)) {
            type = UserType.PARENT;
        }

        return type;
    }

    public static void saveCurrentUserCode(String code) {
        // Also passes the code to CustomSugarRecord, so it and the stored preference get the same
        // code.
        CustomSugarRecord.setCurrentUserCode(code);
        editor.putString(PREF_CURRENT_USER_CODE, code).commit();
    }

    public static String getCurrentUserCode() {
        // With no saved code, falls back to the username, which itself defaults to
        // DEFAULT_USERNAME.
        return prefs.getString(PREF_CURRENT_USER_CODE, getUsername());
    }

    public static boolean isAuthenticated() {
        // getUsername returns DEFAULT_USERNAME rather than null when none is stored, so the result
        // turns on whether a password is saved.
        return getUsername() != null && getPassword() != null;
    }

    public static void clear() {
        editor.clear().commit();
    }

    public static void logout() {
        // SmartSchoolApi.logout runs before clear, while the stored credentials are still in
        // place.
        SmartSchoolApi.logout();
        clear();
        SmartSchoolSsnApi.logout();
        DatabaseManager.clearDatabase();

        PreferencesProvider.saveDismissedAnnouncements(new ArrayList<String>());

        PreferencesProvider.setFantasizeLearned(false);
        PreferencesProvider.setSiblingSwitcherLearned(false);
    }

}
