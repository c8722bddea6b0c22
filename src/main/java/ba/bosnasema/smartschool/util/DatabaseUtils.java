package ba.bosnasema.smartschool.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * A class that holds static functions and utilities to help with database
 * management. Uses SharedPreferences to save some data to the device's memory.
 *
 * @see SharedPreferences
 */
public class DatabaseUtils {

    public static class Prefs {
        private static final String PREFS_NAME = "database_upgrades";

        private static final String PREF_DB_UPGRADED_TO_10 = "db_upgraded_to_10";

        private static SharedPreferences prefs;

        /**
         * Must run before any other Prefs method; until then prefs is null and those calls throw.
         */
        public static void init(Context ctx) {
            prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        @SuppressLint("CommitPrefEdits")
        public static void setDbUpgradedTo10(boolean upgraded) {
            // commit writes synchronously, so the flag is stored before this returns.
            prefs.edit().putBoolean(PREF_DB_UPGRADED_TO_10, upgraded).commit();
        }

        public static boolean isDbUpgradedTo10() {
            // Defaults to false when the flag was never written.
            return prefs.getBoolean(PREF_DB_UPGRADED_TO_10, false);
        }
    }

    public static void upgradeDatabase(Activity activity) {
    }
}
