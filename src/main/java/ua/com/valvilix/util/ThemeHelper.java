/*
 * Applies the night mode the user chose in the default preferences. setNightMode sets it as the
 * AppCompat default, and toggleNightMode also recreates the activity so the change shows.
 * getCurrentNightMode reads the mode the configuration currently uses.
 */
package ua.com.valvilix.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatDelegate;

import ua.com.valvilix.R;

public class ThemeHelper {

    /**
     * Only the explicit no and yes night bits are mapped. Undefined, or any other value, returns
     * 0.
     */
    public static int getCurrentNightMode(Context context) {
        switch (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                return AppCompatDelegate.MODE_NIGHT_NO;
            case Configuration.UI_MODE_NIGHT_YES:
                return AppCompatDelegate.MODE_NIGHT_YES;
        }
        return 0;
    }

    private static void applyNightMode(int nightMode) {
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }

    public static void setNightMode(Activity context) {
        int nightMode = getNightModePref(context);
        applyNightMode(nightMode);
    }

    /**
     * recreate is needed because setting the default mode alone may not restyle an activity that
     * is already showing.
     */
    public static void toggleNightMode(Activity context) {
        setNightMode(context);
        context.recreate();
    }

    /**
     * The preference is stored as a string and passed unchanged to setDefaultNightMode, so its
     * values must be AppCompatDelegate night-mode numbers. A non-numeric value throws
     * NumberFormatException.
     */
    private static int getNightModePref(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return Integer.valueOf(
                prefs.getString(
                        activity.getString(R.string.pref_night_mode_key),
                        activity.getString(R.string.pref_night_mode_default)));
    }
}
