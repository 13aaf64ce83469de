/*
 * Picks, for a list type, which entries of the title sort-label and sort-key resource arrays to
 * offer and in what order. Both arrays are filtered through the same index set from
 * getOrderIndexes, so a label and its key share a position as long as the two resources stay
 * parallel. getDefaultSortKey takes position 0 of the key subset, and getSortIndex finds that key
 * in an array the caller passes in.
 */
package ua.com.valvilix.dialog;

import android.content.Context;

import java.util.Arrays;

import ua.com.valvilix.R;

/**
 * Picks subsets of R.array.order_title and order_title_ids by list type, the titles' counterpart
 * of PersonOrderUtils. The first entry of each subset is the list type's default order.
 */
public class TitleListHelper {
    /**
     * Returns -1 when the default key is not in sortValues.
     */
    public static int getSortIndex(Context context, String[] sortValues, int listType) {
        // When sortValues came from getSortValues with the same listType, the result is always 0,
        // because the default key is that array's first element.
        return Arrays.asList(sortValues).indexOf(getDefaultSortKey(listType, context));
    }

    public static String[] getSortLabels(int listType, Context context) {
        return selectOrder(listType, context.getResources().getStringArray(R.array.order_title));
    }

    public static String[] getSortValues(int listType, Context context) {
        return selectOrder(listType, context.getResources().getStringArray(R.array.order_title_ids));
    }

    public static String getDefaultSortKey(int listType, Context context) {
        return getSortValues(listType, context)[0];
    }

    private static String[] selectOrder(int listType, String[] order) {
        int[] indexes = getOrderIndexes(listType);
        String[] selected = new String[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            // Every index must fall inside the resource array: type 13 reads index 10, so both
            // arrays need at least eleven entries or this throws ArrayIndexOutOfBoundsException.
            selected[i] = order[indexes[i]];
        }
        return selected;
    }

    /**
     * Indexes into the order arrays: 0 popularity, 1 rating, 2 IMDb rating, 3 votes, 4 release
     * date, 5 year, 6 title, 7 box office, 8 date added, 9 my rating, 10 list order.
     */
    private static int[] getOrderIndexes(int listType) {
        // Example: type 1 yields {4, 0, 1, 2, 3, 6}, so the labels start with order_title[4] and
        // the default key is order_title_ids[4]; type 0, negative types and any unlisted type fall
        // to default, which keeps the first seven entries in order.
        switch (listType) {
            // in cinema, soon, home, premieres by date, series at home
            case 1:
            case 2:
            case 5:
            case 17:
            case 29:
                return new int[]{4, 0, 1, 2, 3, 6};
            // box office
            case 6:
            case 7:
            case 8:
                return new int[]{7, 1, 2, 3, 4, 6};
            // tops by the site's rating
            case 3:
            case 4:
            case 12:
            case 20:
            case 21:
                return new int[]{1, 3, 2, 5, 6};
            // tops by the IMDb rating
            case 19:
            case 22:
            case 23:
                return new int[]{2, 1, 3, 5, 6};
            // rated
            case 9:
                return new int[]{8, 9, 1, 2, 5, 6};
            // favourites, watchlist, seen, blacklist, not-watched episodes
            case 10:
            case 11:
            case 27:
            case 28:
            case 30:
                return new int[]{8, 0, 1, 2, 4, 5, 6};
            // a list
            case 13:
                return new int[]{10, 8, 0, 1, 2, 5, 6};
            // a person's titles
            case 16:
                return new int[]{5, 0, 1, 2, 3, 6};
            default:
                return new int[]{0, 1, 2, 3, 4, 5, 6};
        }
    }
}
