/*
 * Stores app-wide flags and the list of dismissed announcements in the default shared preferences,
 * apart from the credentials file. Boolean flags default to false when unset. The announcement
 * list is a Gson-encoded JSON array of hashes that is read whole, changed and written back. init
 * must be called before any other method.
 */
package ba.bosnasema.smartschool.dataprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ba.bosnasema.smartschool.models.Announcement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PreferencesProvider {

    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private static final String PREF_DISMISSED_ANNOUNCEMENTS = "dismissed_announcements";

    private static final String PREF_FANTASIZE_LEARNED = "fantasize_learned";
    private static final String PREF_SIBLING_SWITCHER_LEARNED = "sibling_switcher_learned";

    private static final String PREF_FCM_REGISTERED = "fcm_registered";

    private static SharedPreferences prefs;
    /**
     * Null until init; one editor is shared, and each setter commits synchronously.
     */
    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    public static void setNavigationDrawerLearned(boolean value) {
        editor.putBoolean(PREF_USER_LEARNED_DRAWER, value).commit();
    }

    public static boolean userLearnedNavigationDrawer() {
        return prefs.getBoolean(PREF_USER_LEARNED_DRAWER, false);
    }

    /**
     * Adds the announcement's hash only if it is absent: with ["a1"] stored, adding "b2" writes
     * ["a1","b2"], while adding "a1" again writes nothing.
     */
    public static void addDismissedAnnouncement(Announcement announcement) {
        List<String> dismissedAnnouncements = getDismissedAnnouncements();

        if (!dismissedAnnouncements.contains(announcement.getHash())) {
            dismissedAnnouncements.add(announcement.getHash());
            saveDismissedAnnouncements(dismissedAnnouncements);
        }
    }

    /**
     * Overwrites the whole list; logout passes an empty list to clear it.
     */
    public static void saveDismissedAnnouncements(List<String> dismissedAnnouncements) {
        editor.putString(PREF_DISMISSED_ANNOUNCEMENTS, new Gson().toJson(dismissedAnnouncements)).commit();
    }

    public static List<String> getDismissedAnnouncements() {
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        List<String> dismissedAnnouncementsList = null;

        try {
            // With no stored value, the empty-string default makes Gson return null, and malformed
            // JSON throws; both cases end in an empty list.
            dismissedAnnouncementsList = new Gson().fromJson(prefs.getString(PREF_DISMISSED_ANNOUNCEMENTS, ""), type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callers always get a mutable list, never null.
        return dismissedAnnouncementsList != null ? dismissedAnnouncementsList : new ArrayList<String>();
    }

    public static void setFantasizeLearned(boolean value) {
        editor.putBoolean(PREF_FANTASIZE_LEARNED, value).commit();
    }

    public static boolean isFantasizeLearned() {
        return prefs.getBoolean(PREF_FANTASIZE_LEARNED, false);
    }

    public static void setSiblingSwitcherLearned(boolean value) {
        editor.putBoolean(PREF_SIBLING_SWITCHER_LEARNED, value).commit();
    }

    public static boolean isSiblingSwitcherLearned() {
        return prefs.getBoolean(PREF_SIBLING_SWITCHER_LEARNED, false);
    }

    /**
     * Unlike the two learned flags, logout does not reset this one.
     */
    public static void setFcmRegistered(boolean value) {
        editor.putBoolean(PREF_FCM_REGISTERED, value).commit();
    }

    public static boolean isFcmRegistered() {
        return prefs.getBoolean(PREF_FCM_REGISTERED, false);
    }

}
