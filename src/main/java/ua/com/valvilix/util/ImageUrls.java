/*
 * Chooses image size codes and builds poster, backdrop and avatar image URLs. getImageSizePref
 * reads the user's size preference for the current connection (mobile or Wi-Fi) and the image role
 * given by the quality code. getPosterSize and getBackdropSize map that preference to a size code.
 * getImageUrl and buildPosterUrl turn a code and a path into a URL on the catalog's own image host
 * or on the TMDB image host.
 */
package ua.com.valvilix.util;

import android.content.Context;

import ua.com.valvilix.R;

public class ImageUrls {
    /**
     * Compares the preference with the four size value strings. A value matching none of them
     * gives null, and getImageUrl then returns null too.
     */
    public static String getPosterSize(Context context, int quality) {
        String prefSize = getImageSizePref(context, quality);

        if (prefSize.equals(context.getString(R.string.pref_image_size_value_very_big))) {
            return "w500";
        } else if (prefSize.equals(context.getString(R.string.pref_image_size_value_big))) {
            return "w342";
        } else if (prefSize.equals(context.getString(R.string.pref_image_size_value_medium))) {
            return "w185";
        } else if (prefSize.equals(context.getString(R.string.pref_image_size_value_small))) {
            return "w154";
        }

        return null;
    }

    /**
     * An empty or null avatar gives the catalog's default avatar image.
     */
    public static String getAvatarUrl(String avatar) {
        if (avatar == null || avatar.isEmpty()) {
            return "https://catalog.example/assets/img/default_avatar.png";
        }

        return "https://i.catalog.example/avatars/" + avatar;
    }

    /**
     * Turns a size code into the catalog's poster folder, e.g. w154 gives the 92x138 folder. Any
     * unknown code uses the 185x278 folder, the same one as w185.
     */
    public static String buildPosterUrl(String size, String posterPath) {
        if (size == null) {
            return null;
        }
        switch (size) {
            case "w154":
                return "https://i.catalog.example/posters/92x138/" + posterPath;
            case "w185":
                return "https://i.catalog.example/posters/185x278/" + posterPath;
            case "w342":
                return "https://i.catalog.example/posters/300x450/" + posterPath;
            case "w500":
                return "https://i.catalog.example/posters/original/" + posterPath;
            default:
                return "https://i.catalog.example/posters/185x278/" + posterPath;
        }
    }

    /**
     * The catalog poster path takes priority. The TMDB path is joined directly after the size
     * code, so it must begin with "/". A null size returns null before either path is looked at.
     */
    public static String getImageUrl(String size, String tmdbPath, String posterPath) {
        if (size == null) {
            return null;
        }
        if (posterPath != null && !posterPath.isEmpty()) {
            return buildPosterUrl(size, posterPath);
        } else if (tmdbPath != null && !tmdbPath.isEmpty()) {
            return "https://image.tmdb.org/t/p/" + size + tmdbPath;
        }
        return null;
    }

    /**
     * Medium and small both map to w300, so those two settings give the same backdrop.
     */
    public static String getBackdropSize(Context context, int quality) {
        String prefSize = getImageSizePref(context, quality);

        if (prefSize.equals(context.getString(R.string.pref_image_size_value_very_big))) {
            return "w1280";
        } else if (prefSize.equals(context.getString(R.string.pref_image_size_value_big))) {
            return "w780";
        } else if (prefSize.equals(context.getString(R.string.pref_image_size_value_medium))) {
            return "w300";
        } else if (prefSize.equals(context.getString(R.string.pref_image_size_value_small))) {
            return "w300";
        }

        return null;
    }

    /**
     * Returns null for a missing path. The size is inserted as given.
     */
    public static String buildTmdbUrl(String size, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }

        return "https://image.tmdb.org/t/p/" + size + path;
    }

    /**
     * Quality 2 selects the activity poster setting, 3 and 4 the list backdrop setting, and any
     * other value the list poster setting. Each setting has its own mobile and Wi-Fi key and
     * default. The default comes from resources, so a setting that was never changed still matches
     * one of the size values.
     */
    public static String getImageSizePref(Context context, int quality) {
        String key, defaultSize;
        if (!NetworkUtils.isOnWifi(context)) {
            switch (quality) {
                case 2:
                    key = context.getString(R.string.pref_poster_activity_mobile_key);
                    defaultSize = context.getString(R.string.pref_poster_activity_mobile_default);
                    break;
                case 3:
                case 4:
                    key = context.getString(R.string.pref_backdrop_list_mobile_key);
                    defaultSize = context.getString(R.string.pref_backdrop_list_mobile_default);
                    break;
                default:
                    key = context.getString(R.string.pref_poster_list_mobile_key);
                    defaultSize = context.getString(R.string.pref_poster_list_mobile_default);
            }
        } else {
            switch (quality) {
                case 2:
                    key = context.getString(R.string.pref_poster_activity_wifi_key);
                    defaultSize = context.getString(R.string.pref_poster_activity_wifi_default);
                    break;
                case 3:
                case 4:
                    key = context.getString(R.string.pref_backdrop_list_wifi_key);
                    defaultSize = context.getString(R.string.pref_backdrop_list_wifi_default);
                    break;
                default:
                    key = context.getString(R.string.pref_poster_list_wifi_key);
                    defaultSize = context.getString(R.string.pref_poster_list_wifi_default);
            }
        }
        return Prefs.getString(context, key, defaultSize);
    }
}
