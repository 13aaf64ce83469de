/*
 * Turns raw model values (ints, yyyy-MM-dd strings, role arrays, URIs) into display strings, using
 * plural and format resources from the given Context. Empty input is reported as "" by some
 * formatters and as null by others, so callers must handle both. Money figures are grouped with
 * the French locale. Dates are parsed with yyyy-MM-dd and rendered by DateUtils in the device's
 * style. The release and role helpers build their lists from resource arrays, with fixed positions
 * in those arrays.
 */
package ua.com.valvilix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ua.com.valvilix.R;
import ua.com.valvilix.model.IdentifiedTitle;

public class Formatter {
    /**
     * Role value skipped by joinRoleNames, so it never appears in a job line.
     */
    private static final int employmentIndexNotWorking = 1;

    // Returns -1 for a zero value and the array length when nothing matches
    public static int indexOfValue(int[] array, int value) {
        int valueIndex = 0;

        if (value == 0) return -1;

        for (int valueInArray: array) {
            // if we have found a match, return its location
            if (valueInArray == value) return valueIndex;

            // otherwise, advance to the next index and keep looking
            valueIndex += 1;
        }

        // Not found yields the array length, e.g. {5, 7} with 9 gives 2, so callers must treat the
        // length as a miss.
        return valueIndex;
    }

    /**
     * The argument is epoch seconds, converted to milliseconds. The day minimum resolution means
     * nothing finer than days is shown.
     */
    public static String formatRelativeTime(int seconds) {
        return DateUtils.getRelativeTimeSpanString(TimeUnit.SECONDS.toMillis(seconds),
                System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
    }

    /**
     * Amounts are grouped with French separators, e.g. 1500000 becomes "1 500 000 $". The
     * converted amount and its currency name are added only when budget_converted is non-zero.
     */
    public static String formatBudget(int budget_usd, int budget_converted,
                                      int currency_type, Context context) {
        if (budget_usd == 0 && budget_converted == 0) {
            return "";
        }

        if (budget_converted == 0) {
            return String.format(Locale.FRANCE, "%,d", budget_usd) + " $";
        }

        String currencies[] = context.getResources().getStringArray(R.array.currency);
        return String.format(Locale.FRANCE, "%,d", budget_usd) + " $ (" +
                String.format(Locale.FRANCE, "%,d", budget_converted) + " " +
                currencies[currency_type-1] + ")";
    }

    /**
     * Gives the plural minutes text plus an h:mm form, e.g. 135 gives the minutes text for 135
     * followed by " (2:15)". Zero returns null, unlike formatRuntime, which returns "".
     */
    @SuppressLint("DefaultLocale")
    public static String formatRuntimeMinutes(int duration, Context context) {
        if (duration == 0) {
            return null;
        }

        int hours = duration / 60;
        int minutes = duration % 60;

        return context.getResources()
                .getQuantityString(R.plurals.minutes, duration, duration)
                + String.format(" (%d:%02d)", hours, minutes);
    }

    public static String formatMoney(long money_amount) {
        if (money_amount == 0) {
            return "";
        }

        return String.format(Locale.FRANCE, "%,d", money_amount) + " $";
    }

    /**
     * The converted amount is always labelled with the second entry of the currency array, and the
     * top rank is appended after the top_gross text.
     */
    public static String formatGross(long amount_usd, long amount_converted, int top, Context context) {
        if (amount_usd == 0 && amount_converted == 0) {
            return null;
        }

        if (amount_converted == 0) {
            return String.format(Locale.FRANCE, "%,d", amount_usd) + " $";
        }

        String currencies[] = context.getResources().getStringArray(R.array.currency);
        return String.format(Locale.FRANCE, "%,d", amount_usd) + " $    (" +
                String.format(Locale.FRANCE, "%,d", amount_converted) + " " +
                currencies[1] + ") " + context.getString(R.string.top_gross) +
                String.valueOf(top);
    }

    /**
     * Role names get a leading space and a trailing ", " is stripped. With roles {1, 3}, role 1 is
     * skipped and role 3's name, e.g. "Director", gives " Director". A character of exactly
     * "Himself" returns the himself string and ignores the roles.
     */
    public static String formatJobs(Context context, int[] roles, String[] roleNames,
                                     String character, int episodes) {
        String roleString = joinRoleNames(roles, roleNames);
        if (!roleString.isEmpty()) {
            roleString = " " + roleString;
        }

        if (character == null || character.isEmpty()) {
            return roleString.replaceAll(", $", "");
        }

        if (character.equals("Himself")) {
            return context.getString(R.string.himself);
        }

        if (episodes == 0) {
            return String.format(context.getString(R.string.person_role), roleString, character)
                    .replaceAll(", $", "");
        }

        return String.format(context.getString(R.string.person_role_with_episodes), roleString,
                character, context.getResources()
                        .getQuantityString(R.plurals.episodes, episodes, episodes))
                .replaceAll(", $", "");
    }

    /**
     * indexOf returns -1 when the segment is absent, which makes afterId 0. A match that is the
     * last segment has nothing after it. For the path titles/123 and the segment "titles", the
     * result is "123".
     */
    public static String getPathSegmentAfter(Uri uri, String pathSegment) {
        if (uri == null) {
            return null;
        }

        List<String> parts = uri.getPathSegments();
        int afterId = parts.indexOf(pathSegment) + 1;
        if (afterId == 0 || afterId >= parts.size()) {
            return null;
        }
        return parts.get(afterId);
    }

    /**
     * A known age wins. Otherwise the rating text is returned only when it is neither empty nor
     * "n/a" in any case, and a rating source is given.
     */
    public static String formatAge(Integer age, String rating, String ratingSource) {
        if (age != null) {
            return age + "+";
        }

        if (rating == null || rating.isEmpty() || rating.equalsIgnoreCase("n/a")) {
            return null;
        }

        if (ratingSource == null || ratingSource.isEmpty()) {
            return null;
        }

        return rating;
    }

    public static String listUrl(String listId) {
        return String.format("https://catalog.example/lists/%s", listId);
    }

    public static String postUrl(String postId) {
        return String.format("https://catalog.example/posts/%s", postId);
    }

    @SuppressLint("DefaultLocale")
    public static String episodesUrl(String titleId, int season) {
        return String.format("https://catalog.example/titles/%1$s/episodes#season_%2$d",
                titleId, season);
    }

    /**
     * SimpleDateFormat is lenient by default and uses the default locale and time zone, so an
     * out-of-range value such as "2020-13-01" rolls over instead of failing. Only a ParseException
     * yields "".
     */
    public static String formatDate(String _date, Context context) {
        if (_date == null || _date.isEmpty()) {
            return "";
        }

        String inputPattern = "yyyy-MM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

        Date date = new Date();
        try {
            date = inputFormat.parse(_date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        long millis = date.getTime();

        return DateUtils.formatDateTime(context, millis, 0);
    }

    /**
     * With a date, gives the formatted date plus the plural years count in parentheses. Without a
     * date, gives the count alone when it is positive, and "" otherwise.
     */
    public static String formatYears(String _date, Context context, int years_from_release) {
        if (_date != null && !_date.isEmpty()) {
            return formatDate(_date, context) + " ("
                    + context.getResources().getQuantityString(R.plurals.years,
                    years_from_release, years_from_release) + ")";
        }

        if (years_from_release > 0) {
            return context.getResources()
                    .getQuantityString(R.plurals.years, years_from_release, years_from_release);
        }

        return "";
    }

    // Returns the preferred string when it is not empty, otherwise the fallback
    public static String preferNonEmpty(String fallback, String preferred) {
        if (preferred != null && !preferred.isEmpty()) {
            return preferred;
        }

        return fallback;
    }

    public static String formatWithCount(String defString, String mainString, int count) {
        if (mainString != null && !mainString.isEmpty()) {
            return mainString + " (" + count + ")";
        }

        return defString + " (" + count + ")";
    }

    /**
     * Chooses dateString, then fallbackString, and returns "" when both are empty. The check is
     * needed because formatDateLong has no empty guard of its own.
     */
    public static String formatReleased(String fallbackString, String dateString, Context context) {
        if (dateString == null || dateString.isEmpty()) {
            dateString = fallbackString;
        }

        if (dateString == null || dateString.isEmpty()) {
            return "";
        }

        return formatDateLong(dateString, context);
    }

    /**
     * For titles A and B the builder holds "A, B, ". deleteCharAt removes only the final comma, so
     * the result is "A, B " with a trailing space.
     */
    public static String joinNames(List<IdentifiedTitle> names) {
        if (names == null || names.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (IdentifiedTitle name: names) {
            sb.append(name.getTitle()).append(", ");
        }
        // drop the trailing comma
        return sb.deleteCharAt(sb.length()-2).toString();
    }

    /**
     * Returns null when the first part is empty or exactly "N/A", or when the second is empty.
     * Otherwise gives "first - second".
     */
    public static String joinWithDash(String fallbackString, String dateString) {
        if (fallbackString == null || fallbackString.isEmpty()
                || fallbackString.equals("N/A") || dateString.isEmpty()) {
            return null;
        }

        return fallbackString + " - " + dateString;
    }

    /**
     * Each role value is used directly as an index into roleNames. The result keeps a trailing ",
     * ", which formatJobs strips.
     */
    private static String joinRoleNames(int[] roles, String[] roleNames) {
        StringBuilder sb = new StringBuilder();
        for (int role : roles) {
            if (role != employmentIndexNotWorking) {
                sb.append(roleNames[role]).append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Prefix positions 0 to 4 of the releases array belong to the five arguments in order. Only
     * non-empty dates are added, so the list keeps that order but can have gaps.
     */
    public static List<IdentifiedTitle> buildReleases(String us_release_date, String us_theater_release,
                                                      String country_1_release, String country_2_release,
                                                      String country_3_release, Context context) {
        List<IdentifiedTitle> releases = new ArrayList<>();
        String[] prefixes = context.getResources().getStringArray(R.array.releases);
        if (us_release_date != null && !us_release_date.isEmpty()) {
            releases.add(new IdentifiedTitle(prefixes[0], Formatter.formatDateLong(us_release_date, context)));
        }

        if (us_theater_release != null && !us_theater_release.isEmpty()) {
            releases.add(new IdentifiedTitle(prefixes[1],
                    Formatter.formatDateLong(us_theater_release, context)));
        }

        if (country_1_release != null && !country_1_release.isEmpty()) {
            releases.add(new IdentifiedTitle(prefixes[2],
                    Formatter.formatDateLong(country_1_release, context)));
        }

        if (country_2_release != null && !country_2_release.isEmpty()) {
            releases.add(new IdentifiedTitle(prefixes[3],
                    Formatter.formatDateLong(country_2_release, context)));
        }

        if (country_3_release != null && !country_3_release.isEmpty()) {
            releases.add(new IdentifiedTitle(prefixes[4],
                    Formatter.formatDateLong(country_3_release, context)));
        }

        return releases;
    }

    /**
     * Tenths to a decimal string, e.g. 73 gives "7.3" and 70 gives "7.0".
     */
    public static String formatRating(int rating) {
        return String.valueOf((double) rating / 10.0);
    }

    /**
     * Up to 60 minutes uses the short format with the minutes, so 60 stays in minutes. 95 gives
     * hours 1 and minutes 35 in the long format.
     */
    public static String formatRuntime(int duration, Context context) {
        if (duration == 0) {
            return "";
        }

        if (duration <= 60) {
            return String.format(context.getString(R.string.runtime_descriptive_small), duration);
        }

        int hours = duration / 60;
        int minutes = duration % 60;

        return String.format(context.getString(R.string.runtime_descriptive), hours, minutes);
    }

    /**
     * Same parsing as formatDate but with no empty check, so callers guard first, as
     * formatReleased does.
     */
    public static String formatDateLong(String _date, Context context) {
        String inputPattern = "yyyy-MM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

        Date date = new Date();
        try {
            date = inputFormat.parse(_date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        long millis = date.getTime();

        return DateUtils.formatDateTime(context, millis, 0);
    }

    /**
     * Seconds to m:ss with minutes taken modulo 60, so hours are dropped: 3725 gives "2:05". Zero
     * returns null.
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(int duration) {
        if (duration == 0) {
            return null;
        }

        int minutes = (duration / 60) % 60;
        int seconds = duration % 60;

        return String.format("%d:%02d", minutes, seconds);
    }

    public static String youtubeThumbUrl(String youtubeToken) {
        return "https://i.ytimg.com/vi/" + youtubeToken + "/maxresdefault.jpg";
    }

    /**
     * Zero means unknown and returns null. Any other height gets the centimetre suffix.
     */
    public static String formatCentimeters(int height) {
        if (height == 0) {
            return null;
        }

        return height + " см";
    }

    public static String formatCount(int amount) {
        return amount == 0 ? "" : String.valueOf(amount);
    }
}
