/*
 * Maps the device locale's language to the language code sent to the API. Croatian, Bosnian and
 * Serbian codes give "ba", and English or any other language gives "en".
 */
package ba.bosnasema.smartschool.dataprovider.api.util;

import android.content.Context;

public class ApiUtils {

    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_BOSNIAN = "ba";

    public static String getLanguageString(Context c) {
        String language = c.getResources().getConfiguration().locale.getLanguage();
        switch (language) {
            // The cases fall through, so a locale language of "sr" reaches the return below and
            // yields "ba".
            case "hr":
                // Croatian
            case "ba":
                // Bosnian
            case "bs":
                // Bosnian
            case "sr":
                // Serbian
                return LANGUAGE_BOSNIAN;
            case "en":
                // English
            default:
                // other languages
                return LANGUAGE_ENGLISH;
        }
    }

}
