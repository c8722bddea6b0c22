package ba.bosnasema.smartschool.content;

import android.content.Context;

/**
 * Holds the application Context for code that has none at hand. SmartSchoolApplication sets it
 * first thing in onCreate.
 */
public class AppContext {

    private static Context sContext;

    public static void set(Context context) {
        sContext = context;
    }

    public static Context get() {
        return sContext;
    }

}
