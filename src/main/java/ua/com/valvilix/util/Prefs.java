/*
 * Thin layer over the app's default SharedPreferences, through which the other util classes read
 * and write settings and session data. Typed put methods write with apply, and get methods fall
 * back to a caller's default. The display-mode pairs store an int under a key taken from string
 * resources.
 */
package ua.com.valvilix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ua.com.valvilix.R;

// Helper class for shared preferences
public class Prefs {

    /**
     * Each set/get pair shares one resource key, so a mode written by a setter is read back by its
     * getter. The caller supplies the fallback.
     */
    public static void setFragmentDisplayMode(Context context, int mode) {
        putInt(context, context.getString(R.string.fragment_display_mode_key), mode);
    }

    public static int getFragmentDisplayMode(Context context, int defaultValue) {
        return getInt(context, context.getString(R.string.fragment_display_mode_key), defaultValue);
    }

    public static void setListDisplayMode(Context context, int mode) {
        putInt(context, context.getString(R.string.fragment_list_display_mode_key), mode);
    }

    public static int getListDisplayMode(Context context, int defaultValue) {
        return getInt(context, context.getString(R.string.fragment_list_display_mode_key), defaultValue);
    }

    public static void setTitleDisplayMode(Context context, int mode) {
        putInt(context, context.getString(R.string.fragment_title_display_mode_key), mode);
    }

    public static int getTitleDisplayMode(Context context, int defaultValue) {
        return getInt(context, context.getString(R.string.fragment_title_display_mode_key), defaultValue);
    }

    public static void setThreadDisplayMode(Context context, int mode) {
        putInt(context, context.getString(R.string.fragment_thread_display_mode_key), mode);
    }

    public static int getThreadDisplayMode(Context context, int defaultValue) {
        return getInt(context, context.getString(R.string.fragment_thread_display_mode_key), defaultValue);
    }

    public static void setPersonDisplayMode(Context context, int mode) {
        putInt(context, context.getString(R.string.fragment_person_display_mode_key), mode);
    }

    public static int getPersonDisplayMode(Context context, int defaultValue) {
        return getInt(context, context.getString(R.string.fragment_person_display_mode_key), defaultValue);
    }

    /**
     * The value is stored as a string and parsed with Integer.valueOf, so a non-numeric stored or
     * default value throws NumberFormatException.
     */
    public static int getYoutubeSetting(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.valueOf(
                prefs.getString(
                        context.getString(R.string.pref_youtube_key),
                        context.getString(R.string.pref_youtube_default)));
    }

    /**
     * Every helper here uses the default preferences file, so the session keys and the user
     * settings share one store.
     */
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put already sees the new value.
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(Context context, String stringKey, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(stringKey, value);
        editor.apply();
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException from
     * SharedPreferences, so each key must always be read with the type it was written with.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String stringKey, boolean defaultValue) {
        return getPrefs(context).getBoolean(stringKey, defaultValue);
    }
}
