package ba.bosnasema.smartschool.common.content;

import android.content.Context;

/**
 * Holds the application Context for the common part, which imports nothing from the app. The
 * application sets it first thing in onCreate.
 */
public class CommonContext {

    private static Context sContext;

    public static void set(Context context) {
        sContext = context;
    }

    public static Context get() {
        return sContext;
    }

}
