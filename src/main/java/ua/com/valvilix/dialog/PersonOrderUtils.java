/*
 * Picks, by listType, which person sort options a list offers and which one is the default. The
 * same index pattern is applied to the label array and the id array, so position i in
 * getPersonOrder names the order whose id sits at position i in getPersonOrderIds.
 * getPersonOrderId gives the default id, and indexOfPersonOrder finds that id's position in a
 * given list.
 */
package ua.com.valvilix.dialog;

import android.content.Context;

import java.util.Arrays;

import ua.com.valvilix.R;

/**
 * Picks subsets of R.array.order_person and order_person_ids by listType. Both arrays need at
 * least 11 entries in matching order.
 */
public class PersonOrderUtils {
    /**
     * Returns 0 when orderList is the id subset for the same listType, since the default is its
     * first entry. It returns -1 when the default id is absent, for example when given the label
     * array.
     */
    public static int indexOfPersonOrder(Context context, String[] orderList, int listType) {
        String defaultPersonOrderId = getPersonOrderId(listType, context);
        return Arrays.asList(orderList).indexOf(defaultPersonOrderId);
    }

    public static String[] getPersonOrder(int listType, Context context) {
        return selectPersonOrder(listType, context.getResources().getStringArray(R.array.order_person));
    }

    /**
     * Any listType other than 1, 2 or 3 falls to the default. Type 1 gives entries 4–10 (7 items),
     * type 2 gives 2–10 (9), type 3 gives 0, 1 and 4–10 (9), and all others give 6–10 (5).
     */
    private static String[] selectPersonOrder(int listType, String[] orderPerson) {
        switch (listType) {
            case 1:
                return new String[]{orderPerson[4], orderPerson[5], orderPerson[6], orderPerson[7], orderPerson[8],
                    orderPerson[9], orderPerson[10]};
            case 2:
                return new String[]{orderPerson[2], orderPerson[3], orderPerson[4], orderPerson[5], orderPerson[6],
                    orderPerson[7], orderPerson[8], orderPerson[9], orderPerson[10]};
            case 3:
                return new String[]{orderPerson[0], orderPerson[1], orderPerson[4], orderPerson[5], orderPerson[6],
                    orderPerson[7], orderPerson[8], orderPerson[9], orderPerson[10]};
            default:
                return new String[]{orderPerson[6], orderPerson[7], orderPerson[8], orderPerson[9], orderPerson[10]};
        }
    }

    public static String[] getPersonOrderIds(int listType, Context context) {
        return selectPersonOrder(listType, context.getResources().getStringArray(R.array.order_person_ids));
    }

    /**
     * Returns the first id of the subset selectPersonOrder gives for the same listType.
     */
    public static String getPersonOrderId(int listType, Context context) {
        String[] orderPerson = context.getResources().getStringArray(R.array.order_person_ids);
        switch (listType) {
            case 1:
                return orderPerson[4];
            case 2:
                return orderPerson[2];
            case 3:
                return orderPerson[0];
            default:
                return orderPerson[6];
        }
    }
}
