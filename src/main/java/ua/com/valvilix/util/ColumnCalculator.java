package ua.com.valvilix.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import ua.com.valvilix.R;

public class ColumnCalculator {

    // Grid columns from the preference for the current orientation,
    // or from the screen width when the preference is zero
    public static int getGridColumns(Context context) {
        // Orientation 1 is portrait; any other value uses the landscape key. The value is stored
        // as text, so a non-numeric entry throws NumberFormatException.
        int defCols = Integer.valueOf(Prefs.getString(context,
                context.getString(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        ? R.string.pref_grid_portrait_key : R.string.pref_grid_landscape_key), "0"));
        return defCols != 0 ? defCols : getScreenColumns(context);
    }

    // One column per 100dp of width, at least two
    private static int getScreenColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Example: 1080 px at density 2.625 is about 411 dp, giving 4 columns.
        return Math.max((int) Math.floor(displayMetrics.widthPixels / displayMetrics.density / 100), 2);
    }
}
